/*
 * Represents a version of three to six parts: version.release.modification, with optional fixpack,
 * fix and a free-form hot fix. It is parsed from a dotted string or built from numbers. Versions
 * are ordered field by field, with the hot fix compared as text, and equals and hashCode follow
 * that order so the update lists can match and sort versions.
 */
package com.ibm.wsam.update.pkg;

import com.ibm.wsam.update.exception.UpdateException;

import java.io.Serializable;
import java.util.StringTokenizer;

public class UpdateVersion implements Serializable, Cloneable, Comparable
{
   public UpdateVersion()
   {
   }
 
   public Object clone()
   {
      try {
         // A shallow copy is enough, since the fields are ints and an immutable String.
         return super.clone();
      } catch (CloneNotSupportedException e) {
         throw new InternalError(e.getMessage());
      }
   }
   
   public void setUpdateVersion(String ver) throws UpdateException
   {
      StringTokenizer stz = new StringTokenizer(ver.trim(), ". ");
      int nTokens = stz.countTokens();
      // Fewer than three or more than six parts is rejected; for example, "6.1" has two tokens and
      // fails here.
      if ((nTokens < 3) || (nTokens > 6))
      {
         throw new UpdateException("Wrong version ID: {0}", ver);
      }
      try
      {
         version = Integer.parseInt(stz.nextToken());
         release = Integer.parseInt(stz.nextToken());
         modification = Integer.parseInt(stz.nextToken());
 
         if (nTokens > 3)
            fixpack = Integer.parseInt(stz.nextToken());
         if (nTokens > 4)
            fix = Integer.parseInt(stz.nextToken());
         // The sixth part is kept as text and is not parsed as a number.
         if (nTokens > 5)
            hotFix = stz.nextToken();
      }
      catch (NumberFormatException nfe)
      {
         // A non-numeric part among the first five, as in "6.1.x", is reported with the same
         // message as a wrong part count.
         throw new UpdateException("Wrong version ID: {0}", ver);
      }
   }

   public void setPrereqFix(String version) throws UpdateException
   {
      setUpdateVersion(version);
   }
 
   public UpdateVersion(String ver) throws UpdateException
   {
      setUpdateVersion(ver);
   }

   public UpdateVersion(int v, int r, int m, int f)
   {
      this(v, r, m);
      fixpack = f;
   }

   public UpdateVersion(int v, int r, int m)
   {
      this.version = v;
      this.release = r;   
      this.modification = m;    
   }

   public int getVersion()
   {
      return version;    
   }
    
   public int getRelease()
   {
      return release;    
   }
    
   public int getModification()
   {
      return modification;    
   }

   public int getFixpack()
   {
      return fixpack;    
   }

   public int getFix()
   {
      return fix;    
   }
   
   public void setFix(int f)
   {
      fix = f;    
   }
   
   public String getHotFix()
   {
      return hotFix;    
   }

   public String toString()
   {
      StringBuffer result = new StringBuffer();
      result.append(String.valueOf(version));
      result.append('.');
      result.append(String.valueOf(release));
      result.append('.');
      result.append(String.valueOf(modification));
      
      // A trailing part is printed only when it or a later part is set. For example, 6.1.0 with
      // fix 3 prints "6.1.0.0.3", while 6.1.0 alone prints "6.1.0".
      if (fixpack != 0 || fix != 0 || hotFix.length() != 0)
      {
         result.append('.');
         result.append(String.valueOf(fixpack));
      }
      if (fix != 0 || hotFix.length() != 0)
      {
         result.append('.');
         result.append(String.valueOf(fix));
      }
      if (hotFix.length() != 0)
      {
         result.append('.');
         result.append(String.valueOf(hotFix));
      }
      
      return result.toString();
   }
  
   public int compareTo(UpdateVersion o)
   {
      int diff = version - o.version;
      if (diff != 0)
         return diff;
      else 
      {
         diff = release - o.release;
         if (diff != 0)
             return diff;
         else 
         {
             diff = modification - o.modification;
             if (diff != 0)
                 return diff;
             else 
             {
                 diff = fixpack - o.fixpack;
                 if (diff != 0)
                     return diff;
                 else 
                 {
                     diff = fix - o.fix;
                     if (diff != 0)
                         return diff;
                     else 
                     {   
                         // Hot fixes compare lexicographically as strings.
                         return hotFix.compareTo(o.hotFix);  
                     }
                 } 
             }
         }
      }
   }
   
   public boolean equals(Object o) {
     return (o instanceof UpdateVersion) && compareTo((UpdateVersion)o) == 0;
   }

   public int hashCode()
   {
     // Versions equal under compareTo have the same fields and therefore the same text, which
     // keeps hashCode consistent with equals.
     return toString().hashCode();
   }

   public boolean isVRM() 
   {
      // True only for a plain version.release.modification, with fixpack, fix and hot fix all
      // unset.
      return fixpack == 0 && fix == 0 && hotFix.length() == 0;
   }
   public boolean isVRMF() 
   {
      return fix == 0 && hotFix.length() == 0;
   }
   public int compareTo(Object o) 
   {
      // Throws ClassCastException when given anything that is not an UpdateVersion.
      return compareTo((UpdateVersion)o);
   }

   private int version;
   private int release;
   private int modification;
   private int fixpack;
   private int fix;
   private String hotFix = "";
   
   static final long serialVersionUID = 1775394545880001246L;
}
