/*
 * Holds a major/minor version pair as shorts and converts it to and from JSON with Gson, which
 * maps the public fields by their names. Parse errors from fromJSON reach the caller as an
 * unchecked exception through sneakyThrow.
 */
package kr.co.solveza.ionepass.lib.fido.authenticator.common.uaf.metadata;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class Version {
	
	public Version(short major, short minor){
		this.major = major;
		this.minor = minor;
	}
	public short major;
	public short minor;
	
	public Version(){
		
	}
	/**
	 * A JsonSyntaxException is replaced by a plain Exception with a Korean message saying the JSON
	 * string has an error, and the outer catch rethrows it unchecked. Any field missing from the
	 * JSON keeps its default of 0.
	 */
	public static Version fromJSON(String json_str) { 
    	try{
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
    		try{
    			Version rsp = gson.fromJson(json_str, Version.class); 
    			return rsp;
    		}catch(JsonSyntaxException ex1){
    			throw new Exception("JSON 문자열에 오류가 있음");
    		}
	   	 }catch(Exception ex){
	   		 throw Version.<RuntimeException>sneakyThrow(ex);
	   	 }
    }
	public short getMajor() {
		return major;
	}
	public short getMinor() {
		return minor;
	}
	public void setMajor(short major) {
		this.major = major;
	}
	public void setMinor(short minor) {
		this.minor = minor;
	}
	 /**
	  * Pretty printing spreads the output over several lines, e.g. major 1 and minor 0 give an
	  * indented object with "major": 1 and "minor": 0 on separate lines.
	  */
	 public String toJSON()
	    {
	        Gson gson = new GsonBuilder().setPrettyPrinting().create();
	        String json = gson.toJson(this);
	        return json;
	    }
	@Override
	public String toString() {
		return "Version [major=" + major + ", minor=" + minor + "]";
	}

	// Rethrows a throwable unchanged without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
