// Stand-in for the social sign-in SDK's request response (the data comes in the callbacks' other arguments).
package com.facebook;

public class Response {
	Response() {}
}
