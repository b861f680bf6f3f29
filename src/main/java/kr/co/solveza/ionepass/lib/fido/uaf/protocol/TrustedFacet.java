/*
 * Represents one trusted-facets entry, a version plus a list of facet IDs, converted to and from
 * JSON with Util.gson. verifyFacetID checks whether a given ID appears in the list by exact,
 * case-sensitive match.
 */
package kr.co.solveza.ionepass.lib.fido.uaf.protocol;

import kr.co.solveza.ionepass.lib.fido.uaf.util.Util;

/**
 * This class represents trustedfacets defined in the UAF Protocol specification.
 * 
 */
public class TrustedFacet {
  
  /**
   * The facet IDs trusted by this entry.
   */
  public String[] ids;
  public Version version;
      
  /**
   * Returns a new instance rather than filling this one, so callers must use the result.
   */
  public TrustedFacet fromJSON(String s) {
    return Util.gson.fromJson(s, TrustedFacet.class);
  }
  
  
  public String[] getIds() {
    return ids;
  }
  
  public Version getVersion() {
    return version;
  }  
  
  public void setIds(String[] ids) {
    this.ids = ids;
  }
  
  public void setVersion(Version version) {
    this.version = version;
  }
  
  public String toJSON() {    
    return Util.gson.toJson(this);
  }
  
  @Override
  public String toString() {
    return "TrustedFacets [version=" +
            version + 
            ", ids=" +
            java.util.Arrays.toString(ids) +
            "]";
  }
  
  public boolean verifyFacetID(String facetID) {
    for(int i=0;i<ids.length;i++) {
      if (ids[i].equals(facetID)) return true;
    }
    return false;
  }
}
