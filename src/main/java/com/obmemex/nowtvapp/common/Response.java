/*
 * Carries the result of a job back to a Handler as a Message whose argument map holds an error
 * number and an optional error string. Constructors default the error number to ResErrNum.OK or
 * take it as an int or a ResErrNum, and the Message constructor wraps a received reply for
 * reading. Error numbers are stored as ints in the ResErrNum ordinal space, which isOK and
 * errEquals compare against.
 */
package com.obmemex.nowtvapp.common;

import android.os.Handler;
import android.os.Message;

import com.obmemex.nowtvapp.common.jrenum.JRParam;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.common.jrenum.ResErrNum;

public class Response extends JRBase {
    private Response() {}
    
    public Response( Handler oTarget, JobType oWhat ){
        super(oTarget,oWhat);
        // A response starts as success unless a constructor sets an error.
        setErrorNo(ResErrNum.OK);
    }
    
    public Response( Handler oTarget, JobType oWhat, int iErrNo ){
        super(oTarget,oWhat);
        setErrorNo(iErrNo);
    }
    
    public Response( Handler oTarget, JobType oWhat, ResErrNum eErrNum ){
        super(oTarget,oWhat);
        setErrorNo(eErrNum);
    }
    
    public Response( Handler oTarget, JobType oWhat, int iErrNo, String sStr ){
        super(oTarget,oWhat);
        setErrorNo(iErrNo);
        setErrorString(sStr);
    }
    
    public Response( Handler oTarget, JobType oWhat, ResErrNum eErrNum, String sStr ){
        super(oTarget,oWhat);
        setErrorNo(eErrNum);
        setErrorString(sStr);
    }
    
    public Response( Message oReq ){
        // Wraps a received message; its error fields are read, not defaulted.
        super(oReq);
    }
    
    public int getErrorNo() {
        // Unboxing throws if the map has no ERRNO entry.
        return (Integer) argFields.get(JRParam.ERRNO);
    }
    
    public Response setErrorNo( int iErrNo ){
        argFields.put(JRParam.ERRNO,new Integer(iErrNo));
        return this;
    }
    
    public Response setErrorNo( ResErrNum eErrNum ){
        // Stored as the ordinal, so setErrorNo(ResErrNum.OK) and
        // setErrorNo(ResErrNum.OK.ordinal()) store the same value.
        argFields.put(JRParam.ERRNO,new Integer(eErrNum.ordinal()));
        return this;
    }
    
    public String getErrorString(){
        return (String)argFields.get(JRParam.ERRSTRING);
    }
    
    public Response setErrorString( String sStr ){
        argFields.put(JRParam.ERRSTRING,sStr);
        return this;
    }
    
    public boolean isOK(){
        return getErrorNo() == ResErrNum.OK.ordinal();
    }
    
    public boolean errEquals( ResErrNum eErrNum ){
        return getErrorNo() == eErrNum.ordinal();
    }
}
