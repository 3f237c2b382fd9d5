/*
 * Fixed source and target file paths plus a flag that marks the pair as a substitution rule. The
 * constructor and the flag getter are package-private, so only this package can create pairs or
 * read the flag.
 */
package com.ibm.wsam.update.action.updatefiles;

public class FilePair {
   private String sourceFile;
   private String targetFile;
   private boolean isSubstRule;
   FilePair(  String sourceFile, String targetFile, boolean isSubstRule ) {
      this.sourceFile = sourceFile;
      this.targetFile = targetFile;
      this.isSubstRule = isSubstRule;
   }

   public String getSourceFile() {
      return sourceFile;
   }
   public String getTargetFile() {
      return targetFile;
   }

   boolean isSubstitutionRule() {
      return isSubstRule;
   }   
}
