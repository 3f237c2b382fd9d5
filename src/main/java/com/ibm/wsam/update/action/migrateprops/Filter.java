/*
 * Decides whether a property passes a comma-separated list of masks. Each mask is a regular
 * expression matched against the whole property name, and it may carry a required value after '='.
 * The special mask [CUSTOM] accepts any property that is in the old set but not in the new one. An
 * empty or blank list yields the constructor's default for every property.
 */
package com.ibm.wsam.update.action.migrateprops;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

public class Filter implements Serializable
{
  private static final long serialVersionUID = -1043941084279903865L;
  private static final String DELIMITER = ",";
  
  private static final String CUSTOM_MASK = "[CUSTOM]";
  
  /**
   * This is only set when the mask list is empty. A non-empty list always goes through the mask
   * checks.
   */
  private boolean includeAll;
  private boolean includeCustom;
  
  private final ArrayList masks = new ArrayList();
  private final HashMap values = new HashMap();
 
  public Filter(String strMasks, boolean includeAllByDefault)
  {
    if (strMasks == null || strMasks.trim().length() == 0){
      includeAll = includeAllByDefault;
      return;
    }
    
    StringTokenizer st = new StringTokenizer(strMasks, DELIMITER);
    while (st.hasMoreTokens()){
      String mask = st.nextToken().trim();
      if (mask.equals(CUSTOM_MASK)){
        includeCustom = true;
        continue;
      }
      int n;
      // Example: the mask "log\\..*=true" stores the pattern "log\\..*" with the required value
      // "true". A mask that starts with '=' has n of 0 and is kept whole as a pattern.
      if ((n = mask.indexOf('=')) > 0){
        String value = mask.substring(n + 1);
        mask = mask.substring(0, n);
        values.put(mask, value);
      }
      masks.add(mask);
    }
  }
   
  public boolean isFit(Property prop, Set oldProps, Set newProps)
  {
    if (includeAll) {
      return true;
    }
    // Whether a property counts as custom depends on Set.contains, so it rests on Property's
    // equality.
    if (includeCustom && isCustom(prop, oldProps, newProps)){
      return true;
    }
    for (Iterator iter = masks.iterator(); iter.hasNext();){
      String mask = (String) iter.next();
      if (prop.getName().matches(mask)){
        // The first mask whose pattern matches decides the result. A name match with a different
        // value returns false, even if a later mask would accept the property.
        if (values.containsKey(mask)){
          return values.get(mask).equals(prop.getValue());
        } 
        return true;
      }
    }  
    return false;
  }

  private static boolean isCustom(Property prop, Set oldProps, Set newProps)
  {
    return oldProps.contains(prop) && !newProps.contains(prop);
  }
}
