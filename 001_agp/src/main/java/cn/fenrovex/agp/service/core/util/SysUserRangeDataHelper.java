/*
 * Combines permission ranges and turns them into SQL filter text. A SysUserRange carries, for add,
 * update, delete and look, a permit flag that SysUserRangeUtils.execPowerExpress evaluates and,
 * except for add, a range expression used as a where condition. mergeResList unions the ranges of
 * several roles with OR, mergeResAndObjRange narrows a resource range by an object range with AND,
 * and buildPowerRangeByLimitRange folds a range's limit expressions into its power ranges.
 * convertResLimit maps a raw row into SysRoleResLimit and translates the older format, which kept
 * flags inside the range expressions.
 */
package cn.fenrovex.agp.service.core.util;

import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.model.datasource.SysUserRange;
import cn.fenrovex.agp.service.model.sys.SysRoleResLimit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class SysUserRangeDataHelper {
    /**
     * 取资源与数据对象权限的交集
     *
     * @param resRange
     * @param objRange
     * @return
     */
    public static SysUserRange mergeResAndObjRange(SysUserRange resRange, SysUserRange objRange) {
        // With neither range there is nothing to limit, so null is returned; the has*Power checks
        // read null as full power.
        if (resRange == null && objRange == null) {
            return null;
        }
        // A missing resource range starts as full power, so the object range alone decides the
        // result.
        if (resRange == null) {
            // 如果资源为空 则取一个全power
            resRange = SysUserRange.createAllResPowerRange();
        }
        // The resource range is changed in place and returned, so the caller's object is modified.
        // Each permission can only be narrowed here: a power the resource lacks is never granted
        // by the object.
        if (objRange != null) {
            if (SysUserRangeUtils.hasAddPower(resRange)) {

                // Add has no range expression, so only its flag can be cleared.
                if (!SysUserRangeUtils.hasAddPower(objRange)) {
                    resRange.setPermitAdd("0");
                }
            }
            // 更新 删除 权限(修改时,要同时根据表达式控制修改的数据权限)
            if (SysUserRangeUtils.hasUpdatePower(resRange)) {

                if (SysUserRangeUtils.hasUpdatePower(objRange) == false) {
                    resRange.setPermitUpd("0");
                } else {
                    // Both sides grant update, so their conditions are intersected; the setters
                    // are passed as callbacks so one helper serves update, delete and look.
                    mergeResAndObjPowerRange(resRange.getUpdatePowerRange(), objRange.getUpdatePowerRange(),
                            resRange::setPermitUpd, resRange::setUpdatePowerRange);
                }
            }
            // 删除 权限
            if (SysUserRangeUtils.hasDeletePower(resRange)) {
                if (SysUserRangeUtils.hasDeletePower(objRange) == false) {
                    resRange.setPermitDelete("0");
                } else {
                    mergeResAndObjPowerRange(resRange.getDeletePowerRange(), objRange.getDeletePowerRange(),
                            resRange::setPermitDelete, resRange::setDeletePowerRange);
                }
            }

            if (SysUserRangeUtils.hasLookPower(resRange)) {
                if (SysUserRangeUtils.hasLookPower(objRange) == false) {
                    resRange.setPermitLook("0");
                } else {
                    mergeResAndObjPowerRange(resRange.getLookPowerRange(), objRange.getLookPowerRange(),
                            resRange::setPermitLook, resRange::setLookPowerRange);
                }
            }
        }

        return resRange;
    }

    /**
     * 根据角色范围列表得出菜单范围
     *
     * @param resRanges
     * @return
     */
    public static SysUserRange mergeResList(List<SysUserRange> resRanges) {
        // Null or empty input gives null rather than a range with no power.
        if (resRanges == null || resRanges.size() <= 0) {
            return null;
        }
        boolean execUpdatePower = false; // 是否直接修改删除权限 真
        boolean execLookPower = false; // 是否直接有查询权限 真
        SysUserRange sysUserRange = new SysUserRange();
        // The result starts with no power and each role can only add powers, so the outcome is the
        // union of all roles.
        sysUserRange.SetAsNotPowerRange();
        for (SysUserRange item : resRanges) {
            if (SysUserRangeUtils.hasAddPower(item)) {
                sysUserRange.setPermitAdd("1");
            }
            // 更新 删除 权限
            if (SysUserRangeUtils.hasUpdatePower(item)) {
                mergeResPowerRange(item.getUpdatePowerRange(), sysUserRange.getUpdatePowerRange(),
                        sysUserRange::setPermitUpd, sysUserRange::setUpdatePowerRange);
                // A role whose update limit evaluates true lifts every update and delete
                // restriction further down.
                if (!execUpdatePower && SysUserRangeUtils.execPowerExpress(item.getLimitUpdRange())) {
                    execUpdatePower = true; // 有一条真 就真
                }
            }
            // 删除 权限
            if (SysUserRangeUtils.hasDeletePower(item)) {
                mergeResPowerRange(item.getDeletePowerRange(), sysUserRange.getDeletePowerRange(),
                        sysUserRange::setPermitDelete, sysUserRange::setDeletePowerRange);
            }
            // 查询权限
            if (SysUserRangeUtils.hasLookPower(item)) {
                mergeResPowerRange(item.getLookPowerRange(), sysUserRange.getLookPowerRange(),
                        sysUserRange::setPermitLook, sysUserRange::setLookPowerRange);
                if (!execLookPower && SysUserRangeUtils.execPowerExpress(item.getLimitLookRange())) {
                    execLookPower = true; // 有一条真 就真
                }
            }

        }
        // 修改 真
        if (execUpdatePower) {
            sysUserRange.setUpdatePowerRange("");
            sysUserRange.setDeletePowerRange("");
            sysUserRange.setPermitDelete("1");
            sysUserRange.setPermitUpd("1");
        } else {
            sysUserRange.setUpdatePowerRange(buildRangeSql(sysUserRange.getUpdatePowerRange()));
            sysUserRange.setDeletePowerRange(buildRangeSql(sysUserRange.getDeletePowerRange()));
        }

        // 查询权限
        if (execLookPower) {
            sysUserRange.setLookPowerRange("");
            sysUserRange.setPermitLook("1");
        } else {
            sysUserRange.setLookPowerRange(buildRangeSql(sysUserRange.getLookPowerRange()));
        }
        return sysUserRange;
    }

    /**
     * 添加"()"
     *
     * @param range
     * @return
     */
    private static String buildRangeSql(String range) {
        // 判断是否添加"()"
        if (StringUtils.isNotBlank(range)) {
            // Wraps the text unless it is already one parenthesised group: '(a=1)' stays as it is,
            // while 'a=1' becomes '(a=1)' and '(a=1) or (b=2)' becomes '((a=1) or (b=2))'. Blank
            // input, including null, is returned unchanged.
            String trim = range.trim().toLowerCase();
            if ((!trim.startsWith("(") || !trim.endsWith(")")) || trim.contains(" and ") || trim.contains(" or ")) {
                range = "(" + range + ")";
            }
        }
        return range;
    }

    /**
     * 根据角色对象权限及用户对象限制取两者交集
     *
     * @param resRange
     * @param objRange
     */
    private static void mergeResAndObjPowerRange(String resRange, String objRange, Consumer<String> updatePower, Consumer<String> updateRange) {
        // An empty object range leaves the resource side untouched.
        if (StringUtils.isNotEmpty(objRange)) {
            // 如果用户限制条件表达式 则当作当前生效权限 只是控制角色权限不能超过用户权限 说明角色拥有全的资源权限，
            // 表达式判断则可以通过用户权限范围中得个表达式控制，如果用户说谁都不能操作 表达式1=0 这则说不能操作
            if (SysUserRangeUtils.isSimplePowerExpress(objRange)) {
                // A simple comparison acts as a switch: false clears the power, and true keeps the
                // resource condition as it is.
                if (!SysUserRangeUtils.execPowerExpress(objRange)) {
                    // 真的没有权限
                    updatePower.accept("0");
                }

            } else {
                // Resource 'dept=1' and object 'owner=2' give '(dept=1) and (owner=2)'; with no
                // resource condition, the object text is used bare. The reassigned parameters are
                // local, so the result reaches the range only through updateRange.
                if (StringUtils.isNotEmpty(resRange)) {
                    resRange = "(" + resRange + ") and ";
                } else {
                    resRange = "";
                }
                if (StringUtils.isNotEmpty(resRange)) {
                    objRange = "(" + objRange + ")";
                }
                updateRange.accept(resRange + objRange);
            }
        }

    }

    /**
     * 合并 比如权限 为 ( 1=1 ) 可以为true 如果 有且只有 执行 true
     *
     * @param srcResRange
     * @param targetResRange
     */
    private static void mergeResPowerRange(String srcResRange, String targetResRange, Consumer<String> updatePower, Consumer<String> updateRange) {
        // A simple comparison that holds grants the power with an empty range, which clears the
        // conditions collected so far; one that fails changes nothing.
        if (SysUserRangeUtils.isSimplePowerExpress(srcResRange)) {
            // 简单的表单了式
            if (SysUserRangeUtils.execPowerExpress(srcResRange)) {
                // 有权限
                updatePower.accept("1");
                updateRange.accept("");
            }

        } else {
            // 有权限
            updatePower.accept("1");
            // Any other source grants the power and ORs its condition onto the target: target
            // '(a=1)' and source 'b=2' give '(a=1) OR ( b=2 )'. An empty source grants the power
            // without adding a condition.
            if (StringUtils.isNotEmpty(srcResRange)) {
                if (targetResRange == null) {
                    targetResRange = "";
                }
                if (StringUtils.isNotEmpty(targetResRange)) {
                    targetResRange = targetResRange + " OR ( " + srcResRange + " )";
                } else {
                    targetResRange = "(" + srcResRange + ")";
                }
            }
            updateRange.accept(targetResRange);
        }
    }

    /**
     * 拼接 where
     *
     * @param filters
     * @param isAnd
     * @return
     */
    public static String buildRangeSql(List<String> filters, Boolean isAnd) {
        // Keeps the distinct non-empty filters in first-seen order and notes whether any of them
        // is a simple comparison that evaluates true or false. filters must not be null.
        List<String> filterSet = new ArrayList<String>();
        // 是否模拟有权限
        boolean hasPower = false;
        // 是否模拟无权限
        boolean hasNoPower = false;
        for (String item : filters) {
            if (StringUtils.isNotEmpty(item)) {
                if (!filterSet.contains(item)) {
                    filterSet.add(item);
                    if (SysUserRangeUtils.isSimplePowerExpress(item)) {
                        if (SysUserRangeUtils.execPowerExpress(item)) {
                            // 有一条真 就真
                            hasPower = true;
                        } else {
                            hasNoPower = true;
                        }
                    }
                }

            }
        }
        // The shortcuts apply only with two or more distinct filters. With AND, one false
        // comparison makes the whole result '1=0'; with OR, one true comparison makes it '1=1'.
        // Otherwise ['a=1','b=2'] with AND gives '(a=1 AND b=2)'. isAnd is unboxed here, so it
        // must not be null.
        if (filterSet.size() > 1) {
            if (isAnd) {
                if (hasNoPower) {
                    return "1=0";
                }
            } else {
                if (hasPower) {
                    // 修改为  1=1
                    return "1=1";
                }
            }
            String delimiter = isAnd ? " AND " : " OR ";
            return String.format("(%s)", String.join(delimiter, filterSet));
        } else if (filterSet.size() > 0) {
            return filterSet.get(0);
        }
        return "";
    }

    /**
     * 权限为1=1等默认模式 生成新filters
     */
    public static void buildPowerRangeByLimitRange(SysUserRange userRange) {
        List<String> look = new ArrayList<String>();
        List<String> del = new ArrayList<String>();
        List<String> upd = new ArrayList<String>();
        // The limit range is handled first: a non-simple limit is queued as a condition, and a
        // power that dealPowerWithRange confirms sets the flag to '1'.
        if (dealPowerWithRange(SysUserRangeUtils.hasUpdatePower(userRange),
                userRange.getLimitUpdRange(), upd)) {
            userRange.setPermitUpd("1");
        }
        if (dealPowerWithRange(SysUserRangeUtils.hasDeletePower(userRange),
                userRange.getLimitUpdRange(), del)) {
            userRange.setPermitDelete("1");
        }
        if (dealPowerWithRange(SysUserRangeUtils.hasLookPower(userRange),
                userRange.getLimitLookRange(), look)) {
            userRange.setPermitLook("1");
        }
        // The existing power range is queued after the limit, so limit 'dept=1' and power
        // 'owner=2' end up as '(dept=1 OR owner=2)'.
        if (StringUtils.isNotEmpty(userRange.getUpdatePowerRange())) {
            upd.add(userRange.getUpdatePowerRange());
        }
        if (StringUtils.isNotEmpty(userRange.getDeletePowerRange())) {
            del.add(userRange.getDeletePowerRange());
        }

        if (StringUtils.isNotEmpty(userRange.getLookPowerRange())) {
            look.add(userRange.getLookPowerRange());
        }


        // A list left empty keeps the stored range unchanged.
        if (!look.isEmpty()) {
            userRange.setLookPowerRange(buildRangeSql(look, false));
        }

        if (!del.isEmpty()) {
            userRange.setDeletePowerRange(buildRangeSql(del, false));
        }

        if (!upd.isEmpty()) {
            userRange.setUpdatePowerRange(buildRangeSql(upd, false));
        }

        if (StringUtils.isNotEmpty(userRange.getLayerRange())) {
            List<String> where = new ArrayList<String>();
            where.add(userRange.getLayerRange());
            userRange.setLayerRange(SysUserRangeDataHelper.buildRangeSql(where, false));
        }

    }

    /**
     * 处理权限与范围的混合情况
     *
     * @param hasPower
     * @param lookRange
     * @param ranges
     * @return
     */
    public static boolean dealPowerWithRange(boolean hasPower, String lookRange, List<String> ranges) {
        // Without the power, the result is false and nothing is added.
        if (hasPower) {
            if (StringUtils.isNotEmpty(lookRange)) {
                // A simple comparison returns its own truth value without adding a condition; any
                // other expression is queued and counts as having the power.
                if (SysUserRangeUtils.isSimplePowerExpress(lookRange)) {
                } else {
                    ranges.add(lookRange);
                    // 带表达式的权限 并且有权限
                    return true;
                }
                return SysUserRangeUtils.execPowerExpress(lookRange);
            } else {
                // 有权限 但是没有权限范围
                return true;
            }
        }
        return false;
    }

    /**
     * Map转SysRoleResLimit
     *
     * @param data
     * @return
     */
    public static SysRoleResLimit convertResLimit(Map data) {
        // Null input gives an empty SysRoleResLimit.
        SysRoleResLimit limit = new SysRoleResLimit();
        if (data != null) {
            // String.valueOf turns a missing key into the text 'null', not a null reference.
            limit.setLimitId(String.valueOf(data.get("limitId")));
            limit.setRoleId(String.valueOf(data.get("roleId")));
            limit.setResId(String.valueOf(data.get("resId")));

            // A permitLook key marks the newer row format, in which flags are stored separately
            // and updateRange and deleteRange are ignored; the older format stores the flags
            // inside the range texts.
            boolean isNewRole = data.containsKey("permitLook");
            Object value = data.get("lookRange");
            if (value != null) {
                if (isNewRole) {
                    limit.setLookRange(String.valueOf(value));
                } else {
                    // -同步执行一次
                    if (SysUserRangeUtils.isSimplePowerExpress(value.toString())) {
                        if (SysUserRangeUtils.execPowerExpress(value.toString())) {
                            limit.setPermitLook("1");
                        } else {
                            limit.setPermitLook("0");
                        }
                    } else {
                        limit.setLookRange(String.valueOf(value));
                        limit.setPermitLook("1");
                    }
                }
            }

            value = data.get("updateRange");
            if (value != null && !isNewRole) {
                // -同步执行一次
                if (SysUserRangeUtils.isSimplePowerExpress(value.toString())) {
                    if (SysUserRangeUtils.execPowerExpress(value.toString())) {
                        limit.setPermitUpd("1");
                    } else {
                        limit.setPermitUpd("0");
                    }
                } else {
                    limit.setUpdateRange(String.valueOf(value));
                    limit.setPermitUpd("1");
                }
            }

            value = data.get("deleteRange");
            if (value != null && !isNewRole) {
                // -同步执行一次
                if (SysUserRangeUtils.isSimplePowerExpress(value.toString())) {
                    if (SysUserRangeUtils.execPowerExpress(value.toString())) {
                        limit.setPermitDel("1");
                    } else {
                        limit.setPermitDel("0");
                    }
                } else {
                    limit.setDeleteRange(String.valueOf(value));
                    limit.setPermitDel("1");
                }
            }


            value = data.get("updRange");
            if (value != null) {
                limit.setUpdRange(String.valueOf(value));
            }

            value = data.get("permitAdd");
            if (value != null) {
                limit.setPermitAdd(String.valueOf(value));
            }

            value = data.get("permitLook");
            if (value != null) {
                limit.setPermitLook(String.valueOf(value));
            }

            // Explicit permit values are applied last, so a permitDel or permitUpd key overrides
            // the flag derived from an old-format range above.
            value = data.get("permitDel");
            if (value != null) {
                limit.setPermitDel(String.valueOf(value));
            }

            value = data.get("permitUpd");
            if (value != null) {
                limit.setPermitUpd(String.valueOf(value));
            }

            limit.setAppId(String.valueOf(data.get("appId")));
        }
        return limit;
    }
}
