/*
 * Enforces a user's SysUserRange at run time. The has*Power methods read each permit flag through
 * execPowerExpress and treat a null range as full power. The check*Power methods throw
 * PowerException when a flag denies the action and, for update and delete, when a row falls
 * outside the range; this is found by counting matching rows in the resource's storage table. The
 * role and object checks read maps that the current user carries in its extended arguments.
 */
package cn.fenrovex.agp.service.core.util;

import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.PowerException;
import cn.fenrovex.agp.platform.core.data.IResDataDict;
import cn.fenrovex.agp.platform.express.ExpressHelper;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.core.DBService;
import cn.fenrovex.agp.service.model.datasource.ResDataDict;
import cn.fenrovex.agp.service.model.datasource.SysUserRange;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysUserRangeUtils {
    private static DBService.SqlService getSqlService() {
        return DbHelper.getDBService().getSqlService();
    }

    /**
     * 获取数据字典
     *
     * @param resId
     * @return
     */
    private static IResDataDict getResDict(String resId) {
        return ResDataDict.getResDataDict(resId);
    }

    /**
     * 检车查询权限
     *
     * @param resId
     * @param userRange
     * @param arg
     * @return
     */
    private static boolean checkLookRange(String resId, SysUserRange userRange, Map arg) {
        // 查询权限 需要先判断 是否有查询 权限表达式 再判断查询条件 例如
        // SysUserRange userRange 的限制范围为 解决方案是AppCode ='orbac' 这里不要限制 主表了，这个查询权限是给主表用的
        // 不需要判断，权限判断 放到 前段提交查询条件中
        return true;
    }

    /**
     * 检车修改权限
     *
     * @param resId
     * @param userRange
     * @param arg
     * @return
     */
    private static boolean checkUpdateRange(String resId, SysUserRange userRange, Map arg) {
        return checkRangeByKey(resId, userRange.getUpdatePowerRange(), arg);
    }

    /**
     * 检车删除权限
     *
     * @param resId
     * @param userRange
     * @param arg
     * @return
     */
    private static boolean checkDeleteRange(String resId, SysUserRange userRange, Map arg) {
        return checkRangeByKey(resId, userRange.getDeletePowerRange(), arg);
    }

    private static boolean checkRangeByKey(String resId, String where, Map arg) {
        // Builds '(range) and key = #{key}' for one row: range 'dept=1' with key column 'id' gives
        // '(dept=1) and id = #{id}', and an empty range reduces the check to the key alone.
        IResDataDict dict = getResDict(resId);
        Object keyValue = "";
        if (arg != null) {
            // Only the key value is bound as a parameter; a missing map or key binds an empty
            // string.
            keyValue = arg.get(dict.getKeyColumnName());
        }
        if (keyValue == null) {
            keyValue = "";
        }
        Map<String, Object> values = new HashMap<String, Object>();
        values.put(dict.getKeyColumnName(), keyValue);

        if (StringUtils.isNotEmpty(where)) {
            // Placeholders in the range expression are filled from the whole row; if
            // ExpressHelper.replace reports false, the expression is used as written.
            if (ExpressHelper.isExpress(where)) {
                RefObject<String> rangeObj = new RefObject<>();
                if (ExpressHelper.replace(where, rangeObj, arg)) {
                    where = rangeObj.getArgValue();
                }
            }
            where = "(" + where + ") and ";
        } else {
            where = "";
        }
        where = where + dict.getKeyColumnName() + " = #{" + dict.getKeyColumnName() + "}";

        return handlerRangeSql(dict, where, values);
    }

    /**
     * 拼装范围语句
     *
     * @param dict
     * @param where
     * @param arg
     * @return
     */
    private static boolean handlerRangeSql(IResDataDict dict, String where, Map arg) {
        DBService.SqlService sqlService = getSqlService();
        String countSql = String.format("select COUNT(*) as count from %s where %s", dict.getStorageName(), where);
        List rows = sqlService.selectMaps(dict.getDBName(), countSql, arg);
        // The row passes only if exactly one result row comes back and its count is above zero.
        if (rows != null && rows.size() == 1) {
            //select count(*) as count 统计返回对应的 key
            Map row = (Map) rows.get(0);
            // The first value of the row is read instead of the 'count' key, so the check does not
            // depend on how the driver names the column; the value goes through its text form into
            // BigDecimal.
            Object count = row == null || row.isEmpty() ? null : row.values().iterator().next();
            return count != null && new BigDecimal(String.valueOf(count)).signum() > 0;
        }
        return false;
    }

    /**
     * 检查新增权限
     *
     * @param resId
     * @param userRange
     * @param arg
     */
    public static void checkAddPower(String resId, SysUserRange userRange, List<Map> arg) {
        // Nothing is checked for an empty batch or a null range.
        if (arg != null && !arg.isEmpty()) {
            if (userRange != null) {
                // 如果增加标记禁止
                if (hasAddPower(userRange) == false) {
                    throw new PowerException("没有新增权限");
                }
            }
        }
    }

    /**
     * 检查修改条权限
     *
     * @param resId
     * @param userRange
     * @param arg
     */
    public static void checkUpdatePower(String resId, SysUserRange userRange, List<Map> arg) {
        // A denied flag rejects the whole batch; otherwise each row must lie inside the update
        // range, and the first row outside it aborts with the same message.
        if (arg != null && !arg.isEmpty()) {
            if (userRange != null) {
                // 如果修改表达式全禁止
                if (hasUpdatePower(userRange) == false) {
                    throw new PowerException("没有修改权限");
                }

                // 如果有权限表达式就要控制修改范围
                for (Map item : arg) {
                    if (!checkUpdateRange(resId, userRange, item)) {
                        throw new PowerException("没有修改权限");
                    }
                }
            }
        }
    }

    /**
     * 检查删除权限
     *
     * @param resId
     * @param userRange
     * @param arg
     */
    public static void checkDeletePower(String resId, SysUserRange userRange, List<Map> arg) {
        // Same order as update: the flag first, then every row against the delete range.
        if (arg != null && !arg.isEmpty()) {
            if (userRange != null) {
                // 如果删除表达式全禁止
                if (hasDeletePower(userRange) == false) {
                    throw new PowerException("没有删除权限");
                }

                // 如果有权限表达式就要控制删除范围
                for (Map item : arg) {
                    if (!checkDeleteRange(resId, userRange, item)) {
                        throw new PowerException("没有删除权限");
                    }
                }
            }
        }
    }

    /**
     * 检查查询权限
     *
     * @param resId
     * @param userRange
     * @param arg
     */
    public static void checkLookPower(String resId, SysUserRange userRange, Map arg) {
        // Only the permit flag can reject here, because checkLookRange always returns true.
        if (userRange != null) {
            // 是否有查询权限
            if (hasLookPower(userRange) == false) {
                throw new PowerException("没有查询权限");
            }

            // 有权限查询范围限制
            if (!checkLookRange(resId, userRange, arg)) {
                throw new PowerException("没有查询权限");
            }
        }
    }

    public static boolean hasAddPower(SysUserRange userRange) {
        // A null range means no restriction, so each has*Power method returns true for it.
        if (userRange == null) {
            return true;
        }
        return execPowerExpress(userRange.getPermitAdd());
    }

    public static boolean hasUpdatePower(SysUserRange userRange) {
        if (userRange == null) {
            return true;
        }
        return execPowerExpress(userRange.getPermitUpd());
    }

    public static boolean hasDeletePower(SysUserRange userRange) {
        if (userRange == null) {
            return true;
        }
        return execPowerExpress(userRange.getPermitDelete());
    }

    public static boolean hasLookPower(SysUserRange userRange) {
        if (userRange == null) {
            return true;
        }
        return execPowerExpress(userRange.getPermitLook());
    }

    /**
     * 计算权限表达式
     *
     * @param value
     * @return
     */
    public static boolean execPowerExpress(String value) {
        String v;
        // Parentheses and spaces are stripped first, so '(1)' and ' 1 ' both count as '1'; empty
        // input is false.
        if (StringUtils.isNotEmpty(value)) {
            v = value.replaceAll("\\(", "").replaceAll("\\)", "").replaceAll(" ", "");
        } else {
            return false;
        }

        if ("1".equals(v)) {
            return true;
        } else if ("0".equals(v)) {
            return false;
        }

        // 简单表达式判断使用未去括号的原值
        if (isSimplePowerExpress(value)) {
            String[] values = v.split("[=|>|<]{1}");
            if (values.length == 2) {
                if (v.contains("=")) {
                    if (values[0].equals(values[1])) {
                        return true;
                    }
                } else if (v.contains(">")) {
                    if (Integer.parseInt(values[0]) > Integer.parseInt(values[1])) {
                        return true;
                    }
                } else if (v.contains("<")) {
                    if (Integer.parseInt(values[0]) < Integer.parseInt(values[1])) {
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    /**
     * 检测是否简单表达式 即 1=1
     *
     * @param value
     * @return
     */
    public static boolean isSimplePowerExpress(String value) {
        // Spaces are removed, then the text must be digits, one operator character and digits: '1
        // = 0' qualifies, but 'a=1' does not.
        if (StringUtils.isNotEmpty(value)) {
            value = value.replaceAll(" ", "");
            // 判断有点麻烦 先不理
            String regex = "[0-9]+[=|>|<]{1}[0-9]+";
            if (value.matches(regex)) {
                // 只有简单的表达式
                return true;
            }
        }
        return false;
    }

    /**
     * 控制权限操作
     *
     * @param id
     */
    @SuppressWarnings("unchecked")
    public static void checkControlPower(String id) {
        // Ids listed in the current user's userLimitIds are forbidden; without that list, every id
        // is allowed. A current user must be present.
        List<String> limitIds = (List<String>) AppContext.getCurrentUser().getExtArgument().get("userLimitIds");
        boolean hasPower = limitIds == null || !limitIds.contains(id);
        if (!hasPower) {
            throw new PowerException("无操作权限");
        }
    }

    /**
     * 合并 范围控制 表达式
     *
     * @param left
     * @param right
     * @return
     */
    public static String andRange(String left, String right) {
        // An empty side returns the other side untrimmed. No parentheses are added, so an OR
        // expression passed in must already be grouped, or the AND binds only to its last term.
        if (StringUtils.isEmpty(left)) {
            return right;
        }
        if (StringUtils.isEmpty(right)) {
            return left;
        }

        return left.trim() + " and " + right.trim();
    }

    /**
     * 控制权限操作
     *
     * @param partInstId 节点对象
     * @param power      控制权限参数
     */
    @SuppressWarnings("unchecked")
    public static void checkRoleObjPower(String partInstId, String power) {
        // 根据请求 控制当前 角色对当前 partInstId 是否有此权限
        Map<String, String> powers = (Map<String, String>) AppContext.getCurrentUser().getExtArgument().get("roleObjPower");
        // Without a roleObjPower map nothing is restricted, and a non-empty ROLE_ADMIN entry
        // allows everything.
        if (powers == null || powers.size() == 0) {
            return;
        }
        // 如果是管理员 直接放过
        String value = powers.get("ROLE_ADMIN");
        if (StringUtils.isNotEmpty(value)) {
            return;
        }
        // A node with no entry is allowed. A node with an entry needs the requested power in its
        // comma list, matched ignoring case, so 'read,edit' allows 'EDIT'; the items are not
        // trimmed.
        value = powers.get(partInstId);
        if (value != null) {
            String[] values = value.split(",");
            for (String item : values) {
                if (item.equalsIgnoreCase(power)) {
                    return;
                }
            }
            throw new PowerException("无操作权限");
        }
    }

    /**
     * 判断角色是否匹配
     *
     * @param role 角色列表以逗号分隔
     * @return true:匹配
     */
    public static boolean isRoleMatched(String role) {
        // True when any of the comma-separated roles is a key with a non-null value in the current
        // user's roles; an empty role string gives false.
        if (StringUtils.isNotEmpty(role)) {
            Map<String, Object> hasRoles = AppContext.getCurrentUser().getRoles();
            String[] roles = role.split(",");
            if (hasRoles != null) {
                for (String item : roles) {
                    if (hasRoles.get(item) != null) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
