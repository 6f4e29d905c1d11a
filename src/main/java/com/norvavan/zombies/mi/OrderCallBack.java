package com.norvavan.zombies.mi;

import java.util.Map;

/**
 * A callback for paying result.
 * 
 */
public interface OrderCallBack {
	/**
	 * Payment result callback method
	 *
	 *@param  result order result values
	 *
	 */		
	void orderResult(Map<String,String> result);
}
