/*
 * Holds a list of network names that Gson reads from JSON.
 */
package com.tellerix.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Select {

    @SerializedName("networks")
    public List<String> networks;

    @Override
    public String toString() {
        // Names are joined with no separator, so {"a","b"} prints "ab".
        StringBuilder result = new StringBuilder();
        if (networks != null && !networks.isEmpty()){
            for(String network : networks){
                result.append(network);
            }
        } else {
            return "networks empty";
        }
        return result.toString();
    }

}
