/*
 * Base for jobs and responses that ride on an Android Message: the message's what carries a
 * JobType ordinal and its obj carries a HashMap of named arguments. Constructors either obtain a
 * fresh pooled Message, with or without a target Handler, or wrap a received one, and get and set
 * read and write the shared argument map. Sending goes straight to the message's target handler
 * unless a subclass overrides it.
 */
package com.obmemex.nowtvapp.common;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obmemex.nowtvapp.common.jrenum.JRParam;
import com.obmemex.nowtvapp.common.jrenum.JobType;

import java.util.HashMap;
import java.util.Map;

public abstract class JRBase {
    // the underlying message obj
    protected Message msg;
    
    /**
     * This map is the same object as msg.obj, so every set is carried with the message when sent.
     */
    protected HashMap<Object, Object> argFields;
    
    protected JRBase() {
        
    }

    // Simple Job
    protected JRBase(JobType oWhat) {
        msg = Message.obtain();
        // Storing the ordinal ties the message meaning to JobType declaration order; reordering
        // the enum changes what every sent message decodes to.
        msg.what = oWhat.ordinal();
        argFields = new HashMap<Object, Object>();
        msg.obj = argFields;
    }

    // Simple response
    protected JRBase(Handler oTarget, JobType oWhat) {
        msg = Message.obtain(oTarget, oWhat.ordinal());
        argFields = new HashMap<Object, Object>();
        msg.obj = argFields;
    }

    // restore a job or response
    protected JRBase(Message oReq) {
        msg = oReq;
        // The cast expects obj to be the HashMap built by the constructors above.
        argFields = (HashMap<Object, Object>) msg.obj;
    }

    // maps msg.what back to its JobType, null if out of range
    public JobType getJobType() {
        JobType oJT = null;
        try {
        	// An out-of-range what throws here; it is logged and null is returned.
        	oJT = JobType.values()[msg.what];
        	
        } catch (Exception ex) {
            Log.e(this.getClass().getSimpleName(), "msg.what = " + msg.what + "\n" + JobType.values().toString(), ex);
        }
        
        return oJT;
    }

    public Object get(JRParam fieldName) {
        return argFields.get(fieldName);
    }

    public Object get(String sFieldName) {
        return argFields.get(sFieldName);
    }

    public JRBase set(JRParam oKEY, Object oVal) {
        argFields.put(oKEY, oVal);
        return this;
    }

    public JRBase set(String sKEY, Object oVal) {
        argFields.put(sKEY, oVal);
        return this;
    }

    public JRBase set( JRBase oReq){
    	// Copies every entry of the other object, overwriting entries with the same key; the two
    	// maps stay separate.
    	if(!oReq.argFields.isEmpty()){
    		for (Map.Entry<Object,Object> e : oReq.argFields.entrySet()) {
    			argFields.put(e.getKey(), e.getValue()); 
    		}
    	}
    	return this;
    }

    public void sendToTarget() {
        msg.sendToTarget();
    }
    
    public void sendDelay(long millisec){
        // Needs a target handler; a message built without one has none.
        msg.getTarget().sendMessageDelayed(msg, millisec);
    }
}
