/*
 * Holds one row of displayable data, a program, a favourite-channel entry or a search hit, as a
 * map from Field to String tagged with a Type. get resolves three search-name fields to their
 * English or Chinese variant from the current UserSettings language, so callers ask for one
 * logical field. For FavoriteChannelProgram rows, special values mark channel header rows,
 * channels without programs and dummy placeholders, and a static factory builds the dummy.
 */
package com.obmemex.nowtvapp.common;

import com.selnelix.util.Strings;

import java.util.HashMap;

public class DisplayContent {
    /**
     * PROG_* fields describe program rows and SRCH_* fields search results; the _EN and _ZH fields
     * carry the two language forms behind SRCH_CHANNEL_NAME, SRCH_PROG_NAME and
     * SRCH_PROG_CHANNEL_NAME.
     */
    public enum Field{
        PROG_NAME               ,
        PROG_KEY                ,
        PROG_STARTREADABLE      ,
        PROG_STARTTIMESTAMP     ,
        PROG_CHANNELNAME        ,
        PROG_CHANNELID          ,
        PROG_RECORDABLE         ,
        PROG_VIMPROGRAMID       ,
        PROG_NPVRPROG           ,
        SRCH_CHANNEL_NAME       ,
        SRCH_CHANNEL_NAME_EN    ,
        SRCH_CHANNEL_NAME_ZH    ,
        SRCH_CHANNEL_ID         ,
        SRCH_PROG_NAME          ,
        SRCH_PROG_NAME_EN       ,
        SRCH_PROG_NAME_ZH       ,
        SRCH_PROG_STARTREADABLE ,
        SRCH_PROG_STARTTIMESTAMP,
        SRCH_PROG_KEY           ,
        SRCH_PROG_CHANNEL_ID    ,
        SRCH_PROG_CHANNEL_NAME  ,
        SRCH_PROG_CHANNEL_NAME_EN  ,
        SRCH_PROG_CHANNEL_NAME_ZH           
    }

    public enum Type{
        DailyProgram, FavoriteChannelProgram,
        SrchChannelResult,SrchProgramResult
    }

    /**
     * Unset fields are absent, so get returns null for them.
     */
    private HashMap<Field,String> content;
    private Type contType;

    private DisplayContent(){}

    public DisplayContent(Type oType){
        contType = oType;
        content = new HashMap<Field,String>();
    }

    // language-dependent fields resolve to the EN or ZH variant
    public String get(Field key){
        // Only these three keys are redirected: with English selected, get(SRCH_PROG_NAME) returns
        // the SRCH_PROG_NAME_EN value, otherwise the _ZH value. Asking for an _EN or _ZH key
        // directly skips the language choice.
        if( key != Field.SRCH_CHANNEL_NAME &&
            key != Field.SRCH_PROG_NAME &&
            key != Field.SRCH_PROG_CHANNEL_NAME){
            return content.get(key);
        }else{
            if(key == Field.SRCH_CHANNEL_NAME){
                return UserSettings.isEng() ? content.get(Field.SRCH_CHANNEL_NAME_EN) :
                                              content.get(Field.SRCH_CHANNEL_NAME_ZH);
            }else if(key == Field.SRCH_PROG_NAME){
                return UserSettings.isEng() ? content.get(Field.SRCH_PROG_NAME_EN) :
                                              content.get(Field.SRCH_PROG_NAME_ZH);
            }else{
                return UserSettings.isEng() ? content.get(Field.SRCH_PROG_CHANNEL_NAME_EN) :
                                              content.get(Field.SRCH_PROG_CHANNEL_NAME_ZH);
            }
        }
    }
    
    public void set(Field key, String val){
        content.put(key, val);
    }
    
    /**
     * A favourite-list row counts as a channel header when its name is numeric and it has no
     * program key: name "101" with key null or "" gives true, any non-empty key gives false.
     */
    public boolean isChannel(){
        if (contType != Type.FavoriteChannelProgram)return false;
        String sKey = get(Field.PROG_KEY);
        return Strings.isNumber(get(Field.PROG_NAME)) && (sKey == null || sKey.equals(""));
    }
    // return true only if it is an empty channel 
  	public boolean isChannelWithoutProgram() {
      if(!isChannel())
        return false;
      
      // The "######" start-time marker separates an empty channel from one with programs; the
      // comparison ignores case.
      return  get( DisplayContent.Field.PROG_STARTREADABLE ).equalsIgnoreCase("######");
  	}
  	// return true only if it is a dummy program placeholder 
  	public boolean isDummyProgram() {
      if(contType != Type.FavoriteChannelProgram)
          return false;
      
      String progName = get( DisplayContent.Field.PROG_NAME );
      
      if(progName == null)
          return false;
      
      // The "$$$$$$" name is the marker written by makeDummyFavProgramContent below.
      return progName.equalsIgnoreCase("$$$$$$");
  	}
  	
  	/**
  	 * Fills the remaining program fields with "" so readers get empty strings, not null;
  	 * PROG_CHANNELID is left unset and still reads as null.
  	 */
  	public static DisplayContent makeDummyFavProgramContent(){
  	    DisplayContent dCont = new DisplayContent(Type.FavoriteChannelProgram);
  	    dCont.set(Field.PROG_NAME, "$$$$$$");
  	    dCont.set(Field.PROG_STARTREADABLE, "");
  	    dCont.set(Field.PROG_KEY, "");
  	    dCont.set(Field.PROG_STARTTIMESTAMP, "");
  	    dCont.set(Field.PROG_CHANNELNAME, "");
  	    dCont.set(Field.PROG_RECORDABLE, "");
  	    dCont.set(Field.PROG_VIMPROGRAMID, "");
  	    dCont.set(Field.PROG_NPVRPROG, "");
  	    return dCont;
  	}
}
