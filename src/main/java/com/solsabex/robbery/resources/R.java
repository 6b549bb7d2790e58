package com.solsabex.robbery.resources;

public final class R {
	private R() {}
	public static final class xml {
		private xml() {}
		
	    public static final int backup_rule = 0x7f100001;
	
	    public static final int mtg_provider_paths = 0x7f100002;
	
	    public static final int network_security_config = 0x7f100003;
	  
	  }
}
