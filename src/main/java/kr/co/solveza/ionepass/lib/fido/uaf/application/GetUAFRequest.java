/*
 * Holds the operation name, the previous request and the context string that a caller passes in.
 * It is built from JSON by a static factory and written back with the shared GJson instance.
 */
package kr.co.solveza.ionepass.lib.fido.uaf.application;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

/**
 * 설명 : receive 요청 시 호출측으로부터 전달받는 데이터
 */

public class GetUAFRequest 
{
	public String op;
	public String previousRequest;
	public String context;

	public static GetUAFRequest fromJSON(String body) 
	{
			// Parsing uses its own Gson rather than GJson. Pretty printing only shapes output, so
			// it has no effect on reading here.
			Gson gson = new GsonBuilder().setPrettyPrinting().create();
			GetUAFRequest ret = null;
			try 
			{
				ret = gson.fromJson(body, GetUAFRequest.class);
			}
			catch (JsonSyntaxException s) 
			{
				// Malformed JSON surfaces as an undeclared checked Exception. Empty input gives
				// null.
				throw sneakyThrow(new Exception("JSON 문자열에 오류가 있음"));
			}
			
			return ret;
	}

	public String getContext() 
	{
		return context;
	}

	public String getOp() 
	{
		return op;
	}

	public String getPreviousRequest() 
	{
		return previousRequest;
	}

	public void setContext(String context) 
	{
		this.context = context;
	}

	public void setOp(String op) 
	{
		this.op = op;
	}

	public void setPreviousRequest(String previousRequest) 
	{
		this.previousRequest = previousRequest;
	}

	public String toJSON() 
	{
		return GJson.gson.toJson(this);
	}

	@Override
	public String toString() 
	{
		return "GetUAFRequest [op=" + op + ", previousRequest=" + previousRequest + ", context=" + context + "]";
	}

	/**
	 * Throws a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T 
	{
		throw (T) thrown;
	}
}
