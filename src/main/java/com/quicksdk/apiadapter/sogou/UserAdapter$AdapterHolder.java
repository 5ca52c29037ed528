package com.quicksdk.apiadapter.sogou;

class UserAdapter$AdapterHolder {
	
	  static UserAdapter instance = new UserAdapter();
	  
	  private UserAdapter$AdapterHolder() {
		super();
	}
	  
}
