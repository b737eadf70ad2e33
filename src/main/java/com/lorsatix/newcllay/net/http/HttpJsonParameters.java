/*
 * A list of name/value pairs whose values may be any object, filled with addParams. removeParams
 * deletes only the first pair whose name matches.
 */
package com.lorsatix.newcllay.net.http;

import java.util.ArrayList;
import java.util.Iterator;

public class HttpJsonParameters extends ArrayList<HttpJsonParameters.NameObjectPair> {

    /**
     * One parameter; name and value are fixed at construction.
     */
    public static class NameObjectPair {
        
        private String mName;
        
        private Object mValue;
        
        public String getName() {
            return mName;
        }
        
        public Object getValue() {
            return mValue;
        }
        
        public NameObjectPair(String name, Object value) {
            mName = name;
            mValue = value;
        }
    }
    
    public void addParams(String name, Object value) {
        add(new NameObjectPair(name, value));
    }
    
    public void addParams(String name, String value) {
        add(new NameObjectPair(name, value));
    }
    
    /** 
     * 이름이 같은 첫 번째 Parameter만 지운다
     * @param name 지우고자 하는 Parameter 변수명
     */
    public void removeParams(String name, Object value) {
        boolean isFounded = false;
       
        Iterator<?> i = iterator();
        NameObjectPair param = null;

        // The loop stops at the first name match, so param then holds that pair; if nothing
        // matches, isFounded stays false and nothing is removed.
        while (!isFounded && i.hasNext()) {
            param = (NameObjectPair) i.next();
            
            if (param.getName().equals(name)) {
                isFounded = true;
            }
        }
        
        if (isFounded) {
            // NameObjectPair does not override equals, so ArrayList.remove matches by reference
            // and deletes exactly the pair found.
            remove(param);
        }
    }
}
