/*
 * Turns authentication token info into a compact string and back. Encoding writes a timestamp and
 * ten fields in a fixed order, appends a CRC8 checksum byte, and passes the bytes through
 * ByteUtil.Crpyt. Decoding unescapes and Base64-decodes the string, runs Crpyt on the bytes,
 * checks the checksum, then reads the fields back in the same order. The instance methods delegate
 * to static versions, so callers may use either.
 */
package cn.fenrovex.agp.module.security.authentication;

import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.utils.ByteUtil;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.Endecrypt;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.platform.utils.io.BinaryInput;
import cn.fenrovex.agp.platform.utils.io.BinaryOutput;
import cn.fenrovex.agp.service.model.sys.AuthenticationTokenInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.springframework.stereotype.Service;

/**
 * 授权Tokens转码的接口.用于AuthenticationToken的转换
 */

public interface IAuthenticationTokensEncoder {
	boolean decodeToken(String tokens, AuthenticationTokenInfo authInfo);

	String encodeToken(AuthenticationTokenInfo authInfo);

	String getAuthModeFromTokens(String tokens);

	@Service("defaultAuthenticationTokensEncoder")
	class AuthenticationTokensEncoder implements IAuthenticationTokensEncoder{
		static Logger log = LoggerFactory.getLogger(AuthenticationTokensEncoder.class); 

		@Override
		public boolean decodeToken(String tokens, AuthenticationTokenInfo authInfo) {
			return AuthenticationTokensEncoder.DecodeClientBrowseToken(tokens, authInfo);
		}

		public static boolean DecodeClientBrowseToken(String tokens,AuthenticationTokenInfo authInfo) {
			// Null, empty or under-18-character tokens return false without touching authInfo.
			if (StringUtils.isEmpty(tokens) || tokens.length() < 18) {
				return false;
			}
			tokens = Endecrypt.unescape(tokens);
			byte[] bys = Convert.fromBase64String(tokens);
			ByteUtil.Crpyt(bys);
			// Starts at -1 so that a CRC8 failure leaves a nonzero value and the token is
			// rejected; a valid buffer, with its checksum byte included, must give 0.
			byte by = (byte) -1;
			try {
				by = ByteUtil.CRC8(bys);
			} catch (Exception e) {
				log.warn("TOKEN解析CRC8出错", e);
			}
			if (by != 0)// 检查不通过
			{
				return false;
			}

			// 认证参数解析，参考EncodeClientBrowseToken
			BinaryInput in = new BinaryInput(new ByteArrayInputStream(bys));
			try {
				// Skips the creation timestamp; its value is never checked.
				in.readLong();
				authInfo.AuthHashCode = in.readInt();
				authInfo.AuthAccessName = in.readString();
				authInfo.AuthMode = in.readString();
				authInfo.AppId = in.readString();
				authInfo.TreeData = in.readString();
				authInfo.UserToken = in.readString();
				authInfo.UserOwner = in.readString();
				authInfo.WorkNo = in.readString();
				authInfo.MemberNo = in.readString();
				authInfo.ClientInfo = in.readString();
			} catch (Throwable e) {
				log.error("TOKEN解析出错", e);
				// Fields already read stay set in authInfo even though false is returned.
				return false;
			}
			return true;
		}

		@Override
		public String encodeToken(AuthenticationTokenInfo authInfo) {
			return AuthenticationTokensEncoder.EncodeClientBrowseToken(authInfo);
		}

		public static String EncodeClientBrowseToken(AuthenticationTokenInfo authInfo) {
			//生成TOKEN
			ByteArrayOutputStream bs = new ByteArrayOutputStream();
			BinaryOutput wr = new BinaryOutput(bs);
			try {
				wr.writeLong(System.currentTimeMillis());
				wr.writeInt(authInfo.AuthHashCode); // HashCode 密令,用于保存token时候的一些状态
				wr.writeString(authInfo.AuthAccessName);// 授权方法
				wr.writeString(authInfo.AuthMode);// 加密方法
				wr.writeString(authInfo.AppId); // 应用编号
				wr.writeString(authInfo.TreeData);// 用户数据的TreeData机密结果
				wr.writeString(authInfo.UserToken);// 一次性有效时间内的用户Token
				wr.writeString(authInfo.UserOwner);// 所属组织机构Id(如：当前登录用户所属医院)
				wr.writeString(authInfo.WorkNo);// 用户工作号码
				wr.writeString(authInfo.MemberNo);// 用户所属会员号
				wr.writeString(authInfo.ClientInfo);// 客户端标识信息,可以获取用户终端IP
				// Placeholder byte, overwritten below by the CRC8 of all the bytes before it.
				wr.writeByte(0);
			} catch (Exception e) {
				log.error(e);
				// Any write or checksum failure yields null rather than a token.
				return null;
			}
			byte[] bys = bs.toByteArray();
			try {
				byte by = ByteUtil.CRC8(bys, 0, bys.length - 1);
				bys[bys.length - 1] = by;
			} catch (Exception e) {
				log.error(e);
				return null;
			}
			// Crpyt is applied after the checksum, so decoding must undo it before checking.
			return ByteUtil.Crpyt(bys);
		}

		/**
		 * 从TOKENS中获取其加密方式
		 */
		@Override
		public String getAuthModeFromTokens(String tokens) {
			AuthenticationTokenInfo authInfo = new AuthenticationTokenInfo();
			// Decodes into a throwaway object and returns only its mode, or null when the token is
			// invalid.
			return DecodeClientBrowseToken(tokens, authInfo) ? authInfo.AuthMode : null;
		}
	};
}
