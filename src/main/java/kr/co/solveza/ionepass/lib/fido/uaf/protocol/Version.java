/*
 * Models a major.minor UAF protocol version stored as boxed Shorts. JSON conversion uses a
 * pretty-printing Gson built on each call. validate accepts only 1.0 or 1.1 and raises
 * UAFException(4) for anything else, while the static isValid accepts only 1.0.
 */
package kr.co.solveza.ionepass.lib.fido.uaf.protocol;

import kr.co.solveza.ionepass.lib.fido.uaf.exception.UAFException;
import com.google.gson.GsonBuilder;

/**
 * This class is for the Version object as defined in the UAF spec.
 * 
 */
public class Version implements UAFObject {
  
  public Short major;
  public Short minor;
    
  public Version() {
	  major = new Short((short)1);
	  minor = new Short((short)1);
  }

  public Version(int major, int minor) {
	  // The int arguments are narrowed to short, so, for example, 65537 becomes 1.
	  this.major = (short) major;
	  this.minor = (short) minor;
  }
  
  public static boolean isValid(Version v1) {
	  if((v1.major.shortValue() == 1) && (v1.minor.shortValue() == 0))
		  return true;
	  return false;
  }
  
  /**
   * Overloads equals(Object) rather than overriding it, so it is picked only when the argument's
   * static type is Version. The fields are unboxed, so a null field throws NullPointerException.
   */
  public boolean equals(Version obj) {
	  
	  if(this.major.shortValue() != obj.getMajor()) {
		  return false;
	  } 

	  if(this.minor.shortValue() != obj.getMinor()) {
		  return false;
	  }
	  
	  return true;
  
  }
  
  @Override
  public void fromJSON(String s) {
    Version tmpVer = ( new GsonBuilder().setPrettyPrinting().create()).fromJson(s, Version.class);
    this.major = tmpVer.getMajor();
    this.minor = tmpVer.getMinor();
  }
  
  public short getMajor() {
	return major;
  }
  
  public short getMinor() {
	return minor;
  }
  
  public void setMajor(short value) {
    this.major = value;
  }
  
  public void setMinor(short value) {
    this.minor = value;
  }
  
  
  
  @Override
  public String toJSON() {
    return (new GsonBuilder().setPrettyPrinting().create()).toJson(this);
  }

  @Override
  public void validate() {
	  try {
		  if((major == null) || (minor == null))
			  throw new UAFException(4);
		  
		  if(major != 1)
			  throw new UAFException(4);
		  
		  if((minor != 0) && (minor != 1))
			  throw new UAFException(4);
	  } catch (Throwable t) {
		  // Rethrows the checked UAFException unchanged, even though validate declares no checked
		  // exception.
		  throw sneakyThrow(t);
	  }
  } // validate

  // Rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
	  throw (T) thrown;
  }
}
