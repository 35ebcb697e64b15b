package cn.fenrovex.agp.service.model.sys;

/**
 * Token data held in public fields with no accessors. Serializers therefore map these capitalized
 * names directly.
 */
public class AuthenticationTokenInfo {
	public String AuthAccessName;	//鉴权地址
	public String AuthMode;		//鉴权模式
	public int AuthHashCode;//数字签名
	public String UserOwner;		//业务账号
	public String UserToken;		//用户Token数字签名
	public String TreeData;		//菜单树数据
	public String AppId;			//应用ID
	public String ClientInfo;	//客户端类型
	public String WorkNo;		//工号
	public String MemberNo;		//体系组号
	/**
	 * ExpiresIn is an int that defaults to 0 when it is not filled in.
	 */
	public int ExpiresIn;
}
