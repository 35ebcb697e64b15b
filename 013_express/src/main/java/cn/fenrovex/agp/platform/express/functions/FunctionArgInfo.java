/*
 * Describes one declared argument of an expression function: its name, display text, whether null
 * is allowed and its expected ArgumentDataType. The shorter constructors all delegate to the
 * four-argument one, defaulting to null allowed, type Any and an empty display.
 */
package cn.fenrovex.agp.platform.express.functions;

/**
 * 函数参数信息
 */
public class FunctionArgInfo{
    private final String name;
    private final String display;
    private final boolean allowNull;
    private final ArgumentDataType dataType;

    public FunctionArgInfo(String name, String display){
        this(name,true,ArgumentDataType.Any,display);
    }

    public FunctionArgInfo(String name){
        this(name,true,ArgumentDataType.Any,"");
    }

    /**
     * Values are stored as given, with no check; for example, a null dataType is kept as null.
     */
    public FunctionArgInfo(String name, boolean allowNull,ArgumentDataType dataType, String display){
        this.name = name;
        this.display = display;
        this.allowNull = allowNull;
        this.dataType = dataType;
    }

    public FunctionArgInfo(String name, boolean allowNull){
        this(name,allowNull,ArgumentDataType.Any,"");
    }

    public FunctionArgInfo(String name, ArgumentDataType dataType){
        this(name,true,dataType,"");
    }

    public FunctionArgInfo(String name, boolean allowNull,ArgumentDataType dataType){
        this(name,allowNull,dataType,"");
    }
}
