/*
 * Holds string tags in a HashMap, with get, put and keys passing straight through to it.
 */
package com.jalnono.android.DataStore;

import java.util.HashMap;
import java.util.Set;

public class NotificationMetadata {
    private HashMap<String, String> Tags = new HashMap<>();

    public String get(String key){
        return this.Tags.get(key);
    }

    // Replaces value matching key
    public String put(String key, String value){
       // Returns the value previously stored under key, or null when the key was absent.
       return this.Tags.put(key, value);
    }

    public Set<String> keys(){
        return this.Tags.keySet();
    }

    public String json(){
        return "";
    }

    NotificationMetadata(String json){

    }

}
