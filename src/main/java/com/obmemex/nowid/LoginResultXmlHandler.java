/*
 * Collects element text with SAX and, on each closing tag, copies the trimmed text of STATUS,
 * NOWID, NOWID_VERIFIED and FSA_BIND elements into the shared NowIDLoginStatus singleton.
 * startElement turns capture on, characters appends while it is on, and endElement trims, applies
 * the value, then turns capture off and empties the buffer, so only text between the latest
 * opening tag and a close is kept.
 */
package com.obmemex.nowid;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LoginResultXmlHandler extends DefaultHandler {
	/* Toggle flag */
    private boolean isStartCapture;
    /* Internal buffer that stores tag content */
    private StringBuilder tagContentBuffer = new StringBuilder();
    /**
     * Shared singleton, so parsed values outlive this handler.
     */
    private NowIDLoginStatus loginStatus;
    
    public LoginResultXmlHandler() {
    	loginStatus = NowIDLoginStatus.getInstance();
    }
    
    @Override
    public void characters(char[] ch, int start, int length)
    		throws SAXException {
        // SAX may split one element's text across several calls, so chunks are appended.
        if (isStartCapture && ch != null && length > 0) {
        	tagContentBuffer.append(ch, start, length);
        }
    }
    
    @Override
    public void startElement(String uri, String localName, String qName,
    		Attributes atts) throws SAXException {
        //Enable data handling
        isStartCapture = true;
    }
    
    @Override
    public void endElement(String uri, String localName, String qName)
    		throws SAXException {
        //Complete data handling
        if (isStartCapture) {
        	trimContentBuffer();
        }
        /* Processing for tag STATUS */
        if(qName.equalsIgnoreCase("STATUS")) {
        	loginStatus.setStatus(getTagContent());
        	// Only SUCCESS touches loggedIn, setting it true; any other status leaves the flag as
        	// it was.
        	if (loginStatus.getStatus() != null &&
        		loginStatus.getStatus().equalsIgnoreCase("SUCCESS")) {
        		loginStatus.setLoggedIn(true);
        	}
        }
        /* Processing for tag NOWID */
        if (qName.equalsIgnoreCase("NOWID")) {
        	loginStatus.setNowID(getTagContent());
        }
        /* Processing for tag NOWID_VERIFIED */
        if (qName.equalsIgnoreCase("NOWID_VERIFIED")) {
        	// Matches an exact, case-sensitive Y; y, N or empty text give false.
        	loginStatus.setEmailVerified(getTagContent() != null && getTagContent().equals("Y") ? true : false);
        }
        /* Processing for tag FSA_BIND */
        if (qName.equalsIgnoreCase("FSA_BIND")) {
        	loginStatus.setBinded(getTagContent() != null && getTagContent().equals("Y") ? true : false);
        }
        //Disable data handling
        isStartCapture = false;
        //Clean buffer
        tagContentBuffer.delete(0, tagContentBuffer.length());
    }
    
    private void trimContentBuffer() {
    	int size = tagContentBuffer.length();
    	if (size > 0) {
        	int beginTrim = 0;
        	int endTrim = size;
        	char elem;
        	for (int i = 0; i < size; i++) {
        		elem = tagContentBuffer.charAt(i);
        		if (elem != ' ' && elem != '\t' && elem != '\r' && elem != '\n') {
        			break;
        		}
        		beginTrim++;
        	}
        	// Stops above beginTrim, so an all-whitespace buffer, where beginTrim equals size,
        	// skips this loop and is cleared below.
        	for (int i = endTrim -1 ; i > beginTrim; i--) {
        		elem = tagContentBuffer.charAt(i);
        		if (elem != ' ' && elem != '\t' && elem != '\r' && elem != '\n') {
        			break;
        		}
        		endTrim--;
        	}
        	if (beginTrim >= endTrim) {
        		tagContentBuffer.delete(0, tagContentBuffer.length());
        	} else {
        		tagContentBuffer.delete(0, beginTrim);
        		// After the prefix is deleted, indices shift left by beginTrim; for "  Y\n",
        		// beginTrim 2 and endTrim 3 leave "Y".
        		tagContentBuffer.delete(endTrim - beginTrim, tagContentBuffer.length());
        	}
    	}
    }
    
    private String getTagContent() {
    	return tagContentBuffer.toString();
    }
}
