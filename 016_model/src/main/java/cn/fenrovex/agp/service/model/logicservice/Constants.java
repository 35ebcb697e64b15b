/*
 * Shared constants for the logic service: integer codes for each setting type, string keys for
 * action parameters, and message texts. Each integer group is a separate code set, so the same
 * number means different things in different groups. The Chinese texts with %1$s, %2$s and %3$s
 * are patterns for String.format with numbered arguments. For example,
 * ServiceException_StartNodeIdInvalid formatted with "n1" puts "n1" after the colon. Callers must
 * pass the arguments in that numbered order.
 */
package cn.fenrovex.agp.service.model.logicservice;

public class Constants {

	/**
	 * Pattern for SimpleDateFormat or DateTimeFormatter with a 24-hour clock (HH), so 13:05 stays
	 * 13 and is not 01.
	 */
	public static final String dateTimeFormat="yyyy-MM-dd HH:mm:ss";
	//object.invoke时的错误处理方式，int表示
	public static final int ErrDealType_Throws=0;//中断并抛出异常
	public static final int ErrDealType_Ignore=1;//忽略错误
	public static final int ErrDealType_Break=2;//中断并退出
	public static final int ErrDealType_Continue=3;//后续继续调用
	public static final int ErrDealType_Exit=4;//中断业务逻辑，但不抛异常

	/**
	 * Set apart from the other error handling codes, it takes the next free value, 5, so it does
	 * not clash with the five codes above.
	 */
	public static final int ErrDealType_BreakBranch=5;//消息提示中跳出当前分支

	//变量类型，每个int表示如下：
	public static final int ValueType_Number=0;
	/**
	 * A variable's value type is stored apart from its collection type below, so an array of
	 * strings is ValueType_String with CollectionType_Array.
	 */
	public static final int ValueType_String=1;
	public static final int ValueType_DateTime=2;
	public static final int ValueType_Xml=3;
	public static final int ValueType_Json=4;
	public static final int ValueType_Struct=5;
	public static final int ValueType_Dbset=6;

	//变量-集合类型，每个int表示如下：
	public static final int CollectionType_None=0;
	/**
	 * A code of 0 means a single value and not a collection.
	 */
	public static final int CollectionType_Array=1;
	public static final int CollectionType_Map=2;

	//条件循环的步进单位，int表示
	public static final int StepUnit_None=0;
	/**
	 * Step units rise from seconds to years. StepUnit_None is 0, for a loop with no time step.
	 */
	public static final int StepUnit_Second=1;
	public static final int StepUnit_Minute=2;
	public static final int StepUnit_Hour=3;
	public static final int StepUnit_Day=4;
	public static final int StepUnit_Week=5;
	public static final int StepUnit_Month=6;
	public static final int StepUnit_Year=7;

	//conditionLoop节点执行设置-执行类型
	public static final int ExecType_None=0;
	/**
	 * Execution types for a node inside a condition loop.
	 */
	public static final int ExecType_BreakLoop=1;
	public static final int ExecType_ContinueLoop=2;
	public static final int ExecType_BreakBranch=3;

	//conditionLoop节点执行设置-后续执行类型
	public static final int NextExecType_None=0;
	/**
	 * Follow-up types use the same numbers as ExecType for break and continue, but have no
	 * branch-break value 3.
	 */
	public static final int NextExecType_BreakLoop=1;
	public static final int NextExecType_ContinueLoop=2;

	//输出变量类型
	public static final int OutputType_Parameter=0;
	/**
	 * Output kinds for variables that a service returns.
	 */
	public static final int OutputType_Message=1;
	public static final int OutputType_Table=2;
	public static final int OutputType_File=3;

	//参数类型，每个int表示如下：
	public static final int ParaType_Input=0;
	/**
	 * Parameter kinds. 0 is input, so an unset int field counts as an input parameter.
	 */
	public static final int ParaType_Output=1;
	public static final int ParaType_Variable=2;
	public static final int ParaType_Custom=3;

	//返回值参数格式
	public static final String FormatType_None="None";
	/**
	 * Unlike the groups above, format types are text values, so they are compared as strings and
	 * letter case matters.
	 */
	public static final String FormatType_Xml="XML";
	public static final String FormatType_Json="JSON";

	//验证数据库时动作类型
	public static final int OpType_Add=1;
	/**
	 * Operation codes start at 1, so 0 is no valid operation in this group.
	 */
	public static final int OpType_Update=2;
	public static final int OpType_Delete=3;

	//装载变量类型，每个int表示如下：
	public static final int LoadSrcType_Res=0;
	/**
	 * Load sources for a variable. A code outside 0 to 3 goes with the
	 * ServiceException_UnSupportLoadSrcType message below.
	 */
	public static final int LoadSrcType_Xml=1;
	public static final int LoadSrcType_JSON=2;
	public static final int LoadSrcType_TXT=3;

	//自环配置
	public static final int PKeyType_None=0;
	/**
	 * Key roles for a struct member. Self-loop is the fourth role, and
	 * ServiceException_SelfLoopPKeyMemberDescNotFound requires a primary key whenever one is set.
	 */
	public static final int PKeyType_PKey=1;
	public static final int PKeyType_ParentKey=2;
	public static final int PKeyType_SelfLoop=3;

	//xml属性类型
	public static final int XmlPropType_None=0;
	/**
	 * XML property types: 0 for none, 1 for a plain property, 2 for name and value pairs.
	 */
	public static final int XmlPropType_Prop=1;
	public static final int XmlPropType_NameValue=2;

// --------------------------------------------------------------------------
	//动作参数说明
	public static final String PAM_NODENAME="PAM_NODENAME";
	/**
	 * Each action parameter key has the same text as its constant name, so the key reads the same
	 * in stored data as in code.
	 */
	public static final String PAM_NODETYPE="PAM_NODETYPE";
	public static final String PAM_ACTIONNAME="PAM_ACTIONNAME";
	public static final String PAM_BINDVAR="PAM_BINDVAR";
	public static final String PAM_ASSIGNBLOCK="PAM_ASSIGNBLOCK";
	public static final String PAM_SQLID="PAM_SQLID";
	public static final String PAM_WEBSERVICERETURN="PAM_WEBSERVICERETURN";//动作返回值的绑定
	/**
	 * Starts with an underscore, unlike the PAM_ keys above.
	 */
	public static final String _SQLSTR = "_SQLSTR";//sql语句串
	public static final String QUERYSTRINSQL_NAME =  "QUERYSTRINSQL_NAME";//查询字段字符串的属性名
	
	//动作定义
	public static final String ACTION_INVOKEWEBSERVICE="InvokeWebService";
	
	///////////////////异常提示说明
	public static final String ServiceException_Unknow="未知错误";
	/**
	 * These exception texts take no arguments and can be used as they are.
	 */
	public static final String ServiceException_StackOverflow="执行堆栈溢出";
	public static final String ServiceException_OutOfMemory="内存不足";
	public static final String ServiceException_EmptyNodes="未包含任何节点";
	public static final String ServiceException_NoStartNode="未包含开始节点";
	public static final String ServiceException_StartNodeIdInvalid="无效的开始节点Id:%1$s";
	public static final String ServiceException_DebuggerIdInvalid="无效的调试器Id:%1$s";
	public static final String ServiceException_CanNotLoopBreak="未找到父循环节点，当前无法执行中断！";
	public static final String ServiceException_CanNotLoopContinue="未找到父循环节点，当前无法执行循环继续！";
	public static final String ServiceException_VarNotFound="变量不存在:%1$s";
	public static final String ServiceException_PathNotFound="变量路径不存在:%1$s";
	public static final String ServiceException_VarIsNotCollection="变量不是集合，无法进行遍历:%1$s";
	public static final String ServiceException_VarParseError="变量值转换失败";
	public static final String ServiceException_VarIncreaseError="变量自增失败";
	public static final String ServiceException_LoadDataError="数据装载错误";
	public static final String ServiceException_BindVarEmpty="未绑定变量";
	/**
	 * The first argument is the type name and the second is the format that was refused.
	 */
	public static final String ServiceException_UnSupportFormat="%1$s类型不支持此格式：%2$s";
	public static final String ServiceException_UnSupportLoopVarType="不支持的数据类型，条件循环变量只支持数值和日期类型";
	public static final String ServiceException_InvalidOperate="操作无效";
	public static final String ServiceException_InvalidType="类型不匹配";
	public static final String ServiceException_NumberParseError="无法转换为数值";
	public static final String ServiceException_DateTimeParseError="无法转换为日期";
	public static final String ServiceException_MemberDescNotFound="结构定义不存在";
	/**
	 * Three arguments, in this order: the variable, the source type, the target type.
	 */
	public static final String ServiceException_DifferentValueType="%1$s类型不一致，%2$s无法转换为%3$s";
	public static final String ServiceException_AssignMemberNotFound="%1$s赋值失败，%2$s属性不存在";
	public static final String ServiceException_InvalidTypeForJsonArray="%1$s类型不匹配，无法从JSON反序列化，JSON数组无法转换为%2$s";
	public static final String ServiceException_InvalidTypeForJsonObject="%1$s类型不匹配，无法从JSON反序列化，JSON对象无法转换为%2$s";
	public static final String ServiceException_InvalidTypeForJsonSimpleNoneCollection="%1$s类型不匹配，无法从JSON反序列化，简单类型无法转换为%2$s";
	public static final String ServiceException_BindResNeedStructArray="%1$s必须是结构数组类型才能绑定资源";
	public static final String ServiceException_UnSupportConvert="%1$s不支持该转换";
	public static final String ServiceException_UnSupportLoadSrcType="不支持的装载类型:%1$s";
	/**
	 * The index goes in %1$s and the array length in %2$s, so index 5 of a 3-item array reads with
	 * 5 first and then 3.
	 */
	public static final String ServiceException_InvalidIndexForCollectionObject="数组下标越界：数组下标%1$s，数组长度%2$s";
	public static final String ServiceException_FileLocEmpty="未配置文件位置";
	public static final String ServiceException_ReadFileError="读取文件异常";
	public static final String ServiceException_MemberPKeyNotFound="%1$s按主键删除，未找到主键";
	/**
	 * Arguments in order: the failing part, the error code, the error message.
	 */
	public static final String ServiceException_BusiLogicError="%1$s：错误代码：%2$s，错误信息：%3$s";
	public static final String ServiceException_ParameterInitError="参数%1$s，初始化错误：%2$s";
	public static final String ServiceException_UnSupportFunction="不支持的函数%1$s";
	public static final String ServiceException_UnSupportEncryptType="不支持的加密算法%1$s";
	public static final String ServiceException_SelfLoopPKeyMemberDescNotFound="设置了自环键，必须设置主键：%1$s";
	public static final String ServiceException_ExpressionParseExceptionError="表达式错误：%1$s";
	
//--------------------------------------------------------------------------------
    //规则调试信息
	public static final String ExecuteMsg_Start="开始执行";
	/**
	 * Execution messages take no arguments and mark each step of a debug trace.
	 */
	public static final String ExecuteMsg_End="结束执行";
	public static final String ExecuteMsg_BreakLoop="循环中断";
	public static final String ExecuteMsg_ContinueLoop="循环继续";
	public static final String ExecuteMsg_Exit="退出执行";
	
	/**
	 * Debug messages take formatted arguments. Most take one; PathValue and PathValueChange take
	 * three.
	 */
	public static final String DebugMsg_AssignExpression="赋值表达式：【%1$s】";
	public static final String DebugMsg_DefaultValueAssign="默认值赋值：【%1$s = %2$s】";
	public static final String DebugMsg_PathValue="变量(类型：%1$s)：%2$s = %3$s";
	public static final String DebugMsg_PathValueChange="变量(类型：%1$s)：%2$s = 【%3$s】 => 【%3$s】";
	public static final String DebugMsg_ConditionIsTrue="条件表达式：【%1$s】 结果为：【真】";
	public static final String DebugMsg_ConditionIsFalse="条件表达式：【%1$s】 结果为：【假】";
	public static final String DebugMsg_ActParams="动作参数替换：【%1$s】";
	public static final String DebugMsg_DataUpdateArgument="数据库表输出：【%1$s】";
	
	/**
	 * Messages from the flow validator; most name the node in %1$s.
	 */
	public static final String ValidatorMsg_ShouldHasStartNode="必须有一个开始节点";
	/**
	 * The argument is the number of start nodes that were found.
	 */
	public static final String ValidatorMsg_ShouldHasOneStartNode="最多只能有一个开始节点，当前开始节点数量为：%1$s";
	public static final String ValidatorMsg_ShouldHasOneMoreEndNode="最少包含一个结束节点";
	public static final String ValidatorMsg_StartNodeShouldNotHasInline="开始节点，不能有流入流向线";
	public static final String ValidatorMsg_EndNodeShouldNotHasOutline="结束节点，不能有流出流向线";
	public static final String ValidatorMsg_ForeachShouldHasLogicStartNode="节点：%1$s，子节点必须包含一个起始节点";
	public static final String ValidatorMsg_LoopShouldHasConditionLine="节点：%1$s，必须包含循环条件";
	public static final String ValidatorMsg_ShouldHasOneMoreOutline="节点：%1$s，最少包含一条流出流向线";
	public static final String ValidatorMsg_ShouldHasOneMoreInline="节点：%1$s，最少包含一条流入流向线";
	public static final String ValidatorMsg_ShouldHasTwoMoreOutline="节点：%1$s，最少包含两条流出流向线";
	public static final String ValidatorMsg_ShouldHasTwoMoreInline="节点：%1$s，最少包含两条流入流向线";
	public static final String ValidatorMsg_OutlineHasNoEndNode="节点：%1$s，输出流向线没有结束节点";
	public static final String ValidatorMsg_InlineHasNoStartNode="节点：%1$s，输入流向线没有起始节点";
	
}
