// Stand-in for the channel host framework's error-report nodes: where in the flow an error happened.
package com.quicksdk.ex;

public enum ExNode {
	LOGIN, LOGOUT
}
