/*
 * Groups MySQL-vendor functions: the base class fixes the vendor to VendorType.MySql, and
 * registerAll hands them to Functions.
 */
package cn.fenrovex.agp.platform.express.functions;

import cn.fenrovex.agp.platform.express.VendorType;

class MySqlFunctions{

	abstract static class MySqlFunInfo extends FunctionInfo{
		public MySqlFunInfo(String name, FunctionArgInfo[] args, String display, String describe)
		{
			super(VendorType.MySql,name, args, display, describe);
		}
	}

	static void registerAll()
	{
		// The array is empty, so this call adds no entries.
		Functions.registerAll(new FunctionInfo[]{
				
		});
	}
}
