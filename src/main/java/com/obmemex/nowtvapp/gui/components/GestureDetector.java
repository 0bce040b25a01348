/*
 * Turns raw touch events from a view into one- or two-finger taps, double taps and swipes, and
 * reports each recognized gesture to one listener. onTouch writes per-pointer start and end
 * records: pts holds the first touch and ptsSec a second touch. postProcessPts classifies those
 * records by movement, slope and press time, then clears them. Without double-tap detection the
 * gesture is classified when the last finger lifts. With it, a worker thread waits on two
 * semaphores for a possible second touch, posts the result through a Handler, and shares the
 * records under the detector's lock until close() stops it.
 */
package com.obmemex.nowtvapp.gui.components;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.selnelix.util.AppLog;
import com.obmemex.nowtvapp.gui.UIFunc;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class GestureDetector implements View.OnTouchListener {
	public static enum GestureType {
			OnePtTap, OnePtDoubleTap, OnePtSwipeUp, OnePtSwipeDown, OnePtSwipeLeft, OnePtSwipeRight,
			TwoPtTap, TwoPtDoubldTap, TwoPtSwipeUp, TwoPtSwipeDown, TwoPtSwipeLeft, TwoPtSwipeRight,
			
			Internal_Type_Start,
			Unknown
	}
	
	public static interface OnGestureDetectedListener {
			public void onGestureDetected(GestureType gestureType);
	}
	
	private static final long SINGLETAP_DOWNTIME = 1500;
	/**
	 * A double tap's second press must last at most this many milliseconds; only ptsSec is tested
	 * against it, while first touches use SINGLETAP_DOWNTIME.
	 */
	private static final long DOUBLETAP_DOWNTIME = 130;
	
	private static final float HORI_SWIPE_PORTION = 0.3f;
	private static final float VERT_SWIPE_PORTION = 0.25f;
	private static final int  MAX_SWIPE_LENGTH = 120;
	/**
	 * Minimum swipe travel in pixels, capped at 120: on a 1080-pixel-wide screen 1080*0.3=324, so
	 * 120 is used; on a 300-pixel screen it is 90.
	 */
	private final int HORI_SWIPE_LENGTH = Math.min( (int)(UIFunc.getScreenWidth()*HORI_SWIPE_PORTION), MAX_SWIPE_LENGTH); // according to screen size
	private final int VERT_SWIPE_LENGTH = Math.min( (int)(UIFunc.getScreenHeight()*VERT_SWIPE_PORTION), MAX_SWIPE_LENGTH); // according to screen size
	
	/**
	 * Only pointer ids 0 and 1 are recorded; the update methods skip higher ids.
	 */
	private static final int MAX_POINTER = 2;
	
	/**
	 * Start and end of one pointer between its down and up events; -1 coordinates mark an empty
	 * record, so isValid() stays false until both a down and an up have been written.
	 */
	private class PointerInfo {
		private final int SHORT_MOVEMENT = 8;
		
		public int startX;
		public int endX;
		public int startY;
		public int endY;
		public long downTimeStart;
		public long downTimeEnd;
		
		public PointerInfo() {
			clear();
		}
		
		/**
		 * Returns dy/dx; a purely vertical move would divide by zero, so 9999 is returned instead,
		 * which the classifier treats as vertical because its magnitude is at least 1.
		 */
		public float getSlope() {
			if (startX==endX)
				return 9999;
			else
				return (float)(endY-startY)/(endX-startX);
		}
		
		public long getDownTime() {
			return downTimeEnd-downTimeStart;
		}
		
		public boolean isMoveRight() {
			return endX>startX;
		}
		
		public boolean isMoveDown() {
			return endY>startY;
		}
		
		/**
		 * True when the pointer moved at most 8 pixels on each axis, which separates a tap from a
		 * swipe.
		 */
		public boolean hasShortMovement() {
			return getAbsXDisp()<=SHORT_MOVEMENT && getAbsYDisp()<=SHORT_MOVEMENT;
		}
		
		public int getAbsXDisp() {
			return Math.abs(endX-startX);
		}
		
		public int getAbsYDisp() {
			return Math.abs(endY-startY);
		}
		
		public boolean isValid() {
			return (startX!=-1) && (endX!=-1);
		}
		
		public void clear() {
			startX = -1;
			endX = -1;
			startY = -1;
			endY = -1;
			downTimeStart = 0;
			downTimeEnd = 0;
		}
	}
	
	private OnGestureDetectedListener listener;
	private PointerInfo[] pts = new PointerInfo[MAX_POINTER];
	private PointerInfo[] ptsSec = new PointerInfo[MAX_POINTER];
	/**
	 * Points at pts or ptsSec, whichever array the current down and up events write into;
	 * postProcessPts also reads it to choose the double-tap branch.
	 */
	private PointerInfo[] ptsToUpdate;

	private boolean isDetectDoubleTap;
	/**
	 * waitSem_1 is released when a first touch ends and waitSem_2 when a second touch ends or no
	 * wait is needed; canUpdatePts drops touch events while a finished touch is being classified.
	 */
	private Semaphore waitSem_1, waitSem_2;
	private AtomicBoolean canUpdatePts;
	private ClickDetectorThread clickThread;
	private GestureMsgHandler gestureMsgHandler;
	
	/**
	 * The semaphores, handler and worker thread exist only in double-tap mode; the Handler binds
	 * to the constructing thread's looper, so gestures are delivered on that thread.
	 */
	public GestureDetector(Activity act, boolean isDetectDoubleTap) {
		for (int i=0; i<MAX_POINTER; ++i) {
			pts[i] = new PointerInfo();
			ptsSec[i] = new PointerInfo();
		}

		this.isDetectDoubleTap = isDetectDoubleTap;
		if (this.isDetectDoubleTap) {
			waitSem_1 = new Semaphore(0, true);
			waitSem_2 = new Semaphore(0, true);
			canUpdatePts = new AtomicBoolean(true);
			gestureMsgHandler = new GestureMsgHandler();
			clickThread = new ClickDetectorThread(gestureMsgHandler);
		}
	}
	
	public void setOnGestureDetectedListener(OnGestureDetectedListener listener) {
		this.listener = listener;
	}
	
	public void close() {
		setOnGestureDetectedListener(null);
		if (clickThread!=null) clickThread.stop();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (isDetectDoubleTap)
			processActionDetectDoubleTap(event);
		else
			processActionNoDoubleTap(event);
		// Consuming every event keeps the full down/up sequence coming to this listener.
		return true;
	}
	
	/**
	 * Synchronized on the detector, like the worker's classification block, so record writes never
	 * interleave with postProcessPts clearing them.
	 */
	private synchronized void processActionDetectDoubleTap(MotionEvent event) {
		if (!canUpdatePts.get())
			return;
		
		long eventTime;
		int action = event.getAction();
		int actionCode = action & MotionEvent.ACTION_MASK;
		int pointerCounts = event.getPointerCount();
		
		// Move events fall to the default case, so only down and up positions and times are
		// recorded.
		if (actionCode==MotionEvent.ACTION_MOVE)
			eventTime = 0;
		else
			eventTime = System.currentTimeMillis();
		switch (actionCode) {
		case MotionEvent.ACTION_DOWN:
			// a first touch already recorded means this is the second touch
			if (pts[0].isValid())
				ptsToUpdate = ptsSec;
			else
				ptsToUpdate = pts;
			updateDownPts(event, pointerCounts, -1, eventTime);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			updateDownPts(event, pointerCounts, action>>8, eventTime);
			break;
		case MotionEvent.ACTION_UP:
			updateUpPts(event, pointerCounts, eventTime);
			// A second touch has ended, so updates stop and the worker classifies a double tap at
			// once. A first touch shorter than a swipe, such as a 10-pixel tap, releases only
			// waitSem_1 and starts the wait for a second touch. Otherwise it is a swipe, and
			// releasing both semaphores skips the wait.
			if (ptsSec[0].isValid()) {
				canUpdatePts.set(false);
				waitSem_2.release();
			}
			else if (pts[0].getAbsXDisp()<HORI_SWIPE_LENGTH && pts[0].getAbsYDisp()<VERT_SWIPE_LENGTH) { // check if a tap detected
				waitSem_1.release();
			}
			else {
				canUpdatePts.set(false);
				waitSem_1.release();
				waitSem_2.release();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			updateUpPts(event, pointerCounts, eventTime);
			break;
		default:
		}
		
	}
	
	/**
	 * Each lift of the last finger classifies the recorded touch immediately on the calling
	 * thread.
	 */
	private void processActionNoDoubleTap(MotionEvent event) {
		long currentTime;
		int action = event.getAction();
		int actionCode = action & MotionEvent.ACTION_MASK;
		int pointerCounts = event.getPointerCount();
		
		if (actionCode==MotionEvent.ACTION_MOVE)
			currentTime = 0;
		else
			currentTime = System.currentTimeMillis();
		
		switch (actionCode) {
		case MotionEvent.ACTION_DOWN:
			ptsToUpdate = pts;
			updateDownPts(event, pointerCounts, -1, currentTime);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			updateDownPts(event, pointerCounts, action>>8, currentTime);
			break;
		case MotionEvent.ACTION_UP:
			updateUpPts(event, pointerCounts, currentTime);
			notifyListenter(postProcessPts());
			break;
		case MotionEvent.ACTION_POINTER_UP:
			updateUpPts(event, pointerCounts, currentTime);
			break;
		default:
		}
	}
	
	private void notifyListenter(GestureType gestureType) {
		AppLog.d("***** $>>>$ "+gestureType.name());
		// Unknown sits after Internal_Type_Start, so it is logged but never reaches the listener.
		if (gestureType.ordinal()<GestureType.Internal_Type_Start.ordinal() && 
				listener!=null)
			listener.onGestureDetected(gestureType);
	}
	
	private class GestureMsgHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			notifyListenter((GestureType)msg.obj);
		}
	}
	
	private class ClickDetectorThread implements Runnable {
		final private long WAITTIME = 500;
		
		boolean isRun;
		Handler msgHandler;
		Thread th;
		
		ClickDetectorThread(Handler handler) {
			isRun = true;
			msgHandler = handler;
			th = new Thread(this);
			th.start();
		}

		@Override
		public void run() {
			while (true) {
				try {
					// Blocks until a first touch ends, then waits up to WAITTIME (500 ms) for a
					// second touch before classifying.
					waitSem_1.acquire(); // for first touch
					if (!isRun) break;
					// A timeout and an early release both go on to classification. After a
					// timeout, the first touch is classified on its own.
					boolean gotSecond = waitSem_2.tryAcquire(WAITTIME, TimeUnit.MILLISECONDS); // for 2nd touch
					synchronized (GestureDetector.this) {
						canUpdatePts.set(false);
						// With no second touch the first touch's records are classified.
						if (!gotSecond)
							ptsToUpdate = pts;
						notifyMainHandler(postProcessPts());
						canUpdatePts.set(true);
					}
				} catch (Exception e) {
				}
			}
		}
		
		private void notifyMainHandler(GestureType gestureType) {
			Message.obtain(msgHandler, 0, gestureType).sendToTarget();
		}
		
		/**
		 * isRun is cleared before the release so the woken worker leaves its loop; join then waits
		 * for that exit.
		 */
		public void stop() {
			isRun = false;
			waitSem_1.release();
			try { th.join(); } catch (Exception e) { }
		}
	}
	
	/**
	 * Classifies the records, then clears both arrays so the next down writes into pts again. A
	 * second touch is tested only for double taps; otherwise two valid pointers give two-finger
	 * gestures and one gives a single-finger gesture. Any mismatch, such as fingers moving apart,
	 * too long a press or too short a swipe, leaves Unknown.
	 */
	private GestureType postProcessPts() {
		GestureType gestureType = GestureType.Unknown;
		if (isDetectDoubleTap && ptsToUpdate==ptsSec) {
			if (ptsSec[0].isValid() && ptsSec[1].isValid()) {
				if (ptsSec[0].hasShortMovement() && ptsSec[1].hasShortMovement()) {
					long dt1 = ptsSec[0].getDownTime();
					long dt2 = ptsSec[1].getDownTime();
					if (dt1<=DOUBLETAP_DOWNTIME && dt2<=DOUBLETAP_DOWNTIME)
						gestureType = GestureType.TwoPtDoubldTap;
				}
			}
			else if (ptsSec[0].isValid()) {
				if (ptsSec[0].hasShortMovement())
					if (ptsSec[0].getDownTime()<=DOUBLETAP_DOWNTIME)
						gestureType = GestureType.OnePtDoubleTap;
			}
			
		}
		else if (pts[0].isValid() && pts[1].isValid()) {
			if (pts[0].hasShortMovement() && pts[1].hasShortMovement()) {
				long dt1 = pts[0].getDownTime();
				long dt2 = pts[1].getDownTime();
				if (dt1<=SINGLETAP_DOWNTIME && dt2<=SINGLETAP_DOWNTIME) 
					gestureType = GestureType.TwoPtTap;
			}
			else {
				float k1 = pts[0].getSlope();
				float k2 = pts[1].getSlope();
				// A slope magnitude under 1 means more horizontal than vertical travel; both
				// fingers must agree on axis and direction.
				if (k1>-1.0f && k1<1.0f && k2>-1.0f && k2<1.0f) { // horizontal move
					if (pts[0].getAbsXDisp()>=HORI_SWIPE_LENGTH && pts[1].getAbsXDisp()>=HORI_SWIPE_LENGTH) {
						boolean isEndXLarger1 = pts[0].isMoveRight();
						boolean isEndXLarger2 = pts[1].isMoveRight(); 
						if (isEndXLarger1 && isEndXLarger2)
							gestureType = GestureType.TwoPtSwipeRight;
						else if (!isEndXLarger1 && !isEndXLarger2)
							gestureType = GestureType.TwoPtSwipeLeft;
						}
					}
				else if ( (k1<=-1.0f || k1>=1.0f) && (k2<=-1.0f || k2>=1.0f) ) { // vertical move
					if (pts[0].getAbsYDisp()>=VERT_SWIPE_LENGTH && pts[1].getAbsYDisp()>=VERT_SWIPE_LENGTH) {
						boolean isEndYLarger1 = pts[0].isMoveDown();
						boolean isEndYLarger2 = pts[1].isMoveDown();
						if (isEndYLarger1 && isEndYLarger2)
							gestureType = GestureType.TwoPtSwipeDown;
						else if (!isEndYLarger1 && !isEndYLarger2)
							gestureType = GestureType.TwoPtSwipeUp;
					}
				}
			}

		}
		else if (pts[0].isValid()) {
			if (pts[0].hasShortMovement()) {
				if (pts[0].getDownTime()<=SINGLETAP_DOWNTIME)
					gestureType = GestureType.OnePtTap;
			}
			else {
				// Example: (100,100) to (250,130) gives slope 0.2, so horizontal; 150 pixels is at
				// least the swipe length (at most 120), giving OnePtSwipeRight.
				float k = pts[0].getSlope();
				if (k>-1.0f && k<1.0f) { // horizontal move
					if (pts[0].getAbsXDisp()>=HORI_SWIPE_LENGTH)
						gestureType = pts[0].isMoveRight()? GestureType.OnePtSwipeRight : GestureType.OnePtSwipeLeft;
				}
				else { // vertical move
					if (pts[0].getAbsYDisp()>=VERT_SWIPE_LENGTH)
						gestureType = pts[0].isMoveDown()? GestureType.OnePtSwipeDown : GestureType.OnePtSwipeUp;
				}
			}
		}
		clearPts();
		return gestureType;
	}
	
	private void clearPts() {
		for(int i=0; i<MAX_POINTER; ++i) {
			pts[i].clear();
			ptsSec[i].clear();
		}
	}

	/**
	 * ACTION_DOWN (newPointId -1) records the start of every recorded pointer in the event; a
	 * pointer-down writes only the pointer matching newPointId.
	 */
	private void updateDownPts(MotionEvent event, int pointerCounts, int newPointId, long currentTime) {
		PointerInfo pi;
		for (int i=0; i<pointerCounts; ++i) {
			int pointer_id = event.getPointerId(i);
			boolean canUpatePt;
			if (newPointId>=0)
				canUpatePt = (pointer_id==newPointId && pointer_id<MAX_POINTER);
			else
				canUpatePt = (pointer_id<MAX_POINTER);
			
			if (canUpatePt) {
				pi = ptsToUpdate[pointer_id];
				pi.startX = (int)event.getX(i);
				pi.startY = (int)event.getY(i);
				pi.downTimeStart = currentTime;
				if (newPointId>0)
					return;
			}
		}
	}

	/**
	 * Each up event rewrites the end values of every recorded pointer it contains, so the last up
	 * event a pointer appears in decides where and when it ended.
	 */
	private void updateUpPts(MotionEvent event, int pointerCounts, long currentTime) {
		for (int i=0; i<pointerCounts; ++i) {
			int pointer_id = event.getPointerId(i);
			if (pointer_id<MAX_POINTER) {
				PointerInfo pi = ptsToUpdate[pointer_id];
				pi.endX = (int)event.getX(i);
				pi.endY = (int)event.getY(i);
				pi.downTimeEnd = currentTime;
			}
		}
	}
	
}
