/*
 * Holds settings that Gson maps from JSON, plus lookups over the networks list.
 */
package com.tellerix.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Config {

   @SerializedName("timeout")
   public int cacheTimeout;

   @SerializedName("log")
   public int log;

   @SerializedName("sdk_link")
   public String sdkLink;

   @SerializedName("sdk_version")
   public String sdkVersion;

   @SerializedName("sdk_hash")
   public String sdkHash;

   @SerializedName("event_listener")
   public String eventListener;

   @SerializedName("networks")
   public List<Network> networks;

   /**
    * Only sdkLink is checked.
    */
   public boolean isValid() {
      return sdkLink != null;
   }

   /**
    * Returns the units of the first network whose id equals type. It returns null if none matches
    * or networks is null, and type must be non-null.
    */
   public List<Unit> getUnitsByType(String type) {
      if (networks == null) return null;

      for (Network network : networks) {
         if (type.equals(network.id))
            return network.units;
      }
      return null;
   }

   /**
    * Returns the largest units list size, skipping null lists, or 0 if there are no networks.
    */
   public int maxUnitsCount() {
      if (networks == null) return 0;

      int numUnits = 0;
      for (Network network : networks) {
         if (network.units != null && network.units.size() > numUnits)
            numUnits = network.units.size();
      }
      return numUnits;
   }


}
