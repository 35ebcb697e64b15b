/*
 * Groups SQL Server-vendor functions: the base class fixes the vendor to VendorType.SqlServer, and
 * registerAll hands them to Functions.
 */
package cn.fenrovex.agp.platform.express.functions;

import cn.fenrovex.agp.platform.express.VendorType;

public class SqlServerFunctions{

	
	abstract static class SqlServerFunInfo extends FunctionInfo{
		public SqlServerFunInfo(String name, FunctionArgInfo[] args, String display, String describe)
		{
			super(VendorType.SqlServer,name, args, display, describe);
		}
	}


	static void registerAll()
	{
		// With an empty array nothing is registered, so lookups fall back on other vendors'
		// entries.
		Functions.registerAll(new FunctionInfo[]{
		});
	}
}
