package com.renririo.permissions;

public final class R {

	private R() {
	
	}
}
