/*
 * Models a server reply as public fields (status code, description, location, a follow-up UAF
 * request, post data and an optional token array) that fromJSON and toJSON read and write as JSON
 * through GJson.gson. setAdditionalToken grows the token array one element at a time, creating it
 * when it is still null and otherwise extending it with addObject.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ServerResponse {
	public String  description;
	public int		statusCode;
	public String  location;
	public String  newUAFRequest;
	public String	postData;
	public Token 	additionalTokens[] = null;

	/**
	 * Returns a new array one longer than elements, with obj at the end. elements must not be
	 * null, which setAdditionalToken ensures by checking first.
	 */
	private Object[] addObject(Object obj, Object[] elements){
		List<Object> list = new ArrayList<Object>(Arrays.asList(elements));
		list.add(obj);
		// keep the runtime component type of the source array
		return list.toArray(Arrays.copyOf(elements, list.size()));
	}

    public static ServerResponse  fromJSON(String json) {
		return GJson.gson.fromJson(json, ServerResponse.class);
    }

    //Getter

    public String	getDescription() {
    	return description;
    }

    public Token[]	getAdditionalTokens() {
    	return additionalTokens;
    }

    public String	getLocation() {
    	return location;
    }

	public String	getNewUAFRequest() {
		return newUAFRequest;
	}

	public int	getStatusCode() {
    	return statusCode;
    }

	public String	getPostData() {return postData; }


    //Setter

    public void setAdditionalToken(Token	token) {

        // Each call replaces the array with a new one. For example, two stored tokens give a new
        // array of length 3, so an array taken earlier from getAdditionalTokens does not see the
        // added token.
        if (additionalTokens == null) {
            additionalTokens = new Token[1];
            additionalTokens[0] = token;
        } else {
            additionalTokens = (Token[]) addObject(token, additionalTokens);
        }
    }

    public void setAdditionalTokens(Token[] additionalTokens) {
        this.additionalTokens = additionalTokens;
    }

    public void setDescription(String description) {
    	this.description = description;
    }

    public void setLocation(String location) {
    	this.location = location;
    }

	public void setNewUAFRequest(String newUAFRequest) {
		this.newUAFRequest = newUAFRequest;
	}

	public void setPostData(String postData) {
    	this.postData = postData;
    }

    public void setStatusCode(int statusCode) {
    	this.statusCode = statusCode;
    }


    public String  toJSON() {
    	return GJson.gson.toJson(this);
    }

}
