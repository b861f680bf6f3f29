/*
 * Gson-mapped server reply carrying a status code, text fields and an optional Token array. Tokens
 * can be appended one at a time through setAdditionalToken, which grows the array by copying it.
 */
package kr.co.solveza.ionepass.lib.fido.uaf.application;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ServerResponse {

    public Token[] additionalTokens = null;
    public String description;
    public String location;
    public String newUAFRequest;
    public String postData;
    public int statusCode;

    /**
     * Returns a new array one longer than arrayOfObject, with paramObject last; for example, a
     * length-2 Token array becomes length 3, and the input array is left unchanged.
     */
    private Object[] addObject(Object paramObject,  Object[] arrayOfObject)
    {
        List localArrayList = new ArrayList( Arrays.asList(arrayOfObject) );
        localArrayList.add(paramObject);
        // keep the component type of the given array so callers can cast the result back
        Object[] result = (Object[]) Array.newInstance(arrayOfObject.getClass().getComponentType(), localArrayList.size());
        return localArrayList.toArray( result );
    }

    public static ServerResponse fromJSON(String json) {
        return GJson.gson.fromJson(json, ServerResponse.class);
    }

    public Token[] getAdditionalTokens() {
        return additionalTokens;
    }
    public String getDescription() {
        return description;
    }
    public String getLocation() {
        return location;
    }
    public String getNewUAFRequest() {
        return newUAFRequest;
    }
    public String getPostData() {
        return postData;
    }
    public int getStatusCode() {
        return statusCode;
    }
    public void setAdditionalToken(Token token) {
        // A null array, as after construction or when the JSON lacks the field, is replaced by a
        // one-element array instead of going through addObject, which needs an existing array to
        // take its component type from.
        if (this.additionalTokens == null)
        {
            this.additionalTokens = new Token[1];
            this.additionalTokens[0] = token;
        }
        else
        {
            this.additionalTokens = ( Token[])addObject(token, this.additionalTokens);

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

    public String toJSON() {
        return GJson.gson.toJson(this);
    }
}
