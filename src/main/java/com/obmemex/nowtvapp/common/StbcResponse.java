/*
 * Holds the string fields of one reply from the set-top-box control service, keyed by field name.
 * Reads take an STBCField and use its name as the key, while writes take the raw name string;
 * missing and empty values are treated alike. The return code can be tested for success or mapped
 * to an STBCReturnCode.
 */
package com.obmemex.nowtvapp.common;

import com.selnelix.util.Strings;
import com.obmemex.nowtvapp.common.StbcConstants.STBCField;
import com.obmemex.nowtvapp.common.StbcConstants.STBCReturnCode;

import java.util.HashMap;

public class StbcResponse {
    
    private HashMap<String,String> resInfo = new HashMap<String,String>();
    
    public boolean contains( STBCField field ){
        String s = get( field );
        // A missing field and an empty one both give false.
        return !Strings.isNullOrEmpty(s);
    }
    
    public String get( STBCField field ){
        return Strings.getStringOrEmpty( resInfo.get(field.name()) );
    }
    
    public StbcResponse set( String field, String sVal){
        resInfo.put(field,sVal);
        return this;
    }
    
    public boolean isRetSuccess(){
        String sRes = get(STBCField.returnCode);
        if( Strings.isNullOrEmpty(sRes) ){
            return false;
        } 
        // Matches ignoring case, unlike getRetCode: a returnCode of "success" passes here but maps
        // to UNKNOWN_ERR below.
        return sRes.equalsIgnoreCase(STBCReturnCode.SUCCESS.name());
    }
    
    public STBCReturnCode getRetCode(){
        String sRes = get(STBCField.returnCode);
        STBCReturnCode retCode = STBCReturnCode.UNKNOWN_ERR;
        if( !Strings.isNullOrEmpty(sRes) ){
            try{
                retCode = STBCReturnCode.valueOf(sRes);
            }catch(Exception e){
                retCode = STBCReturnCode.UNKNOWN_ERR;
            }
        }        
        return retCode;
    }
    
    public void setRetCode( STBCReturnCode code ){
        set(STBCField.returnCode.name(), code.name());
    }

}
