/*
 * Compares two versions of a document held as lists of SysDocItem and reports which items were
 * inserted, deleted or changed, with character spans inside changed items. generateDifferences
 * wraps each item in SysDocItemEx (sorted by seqOrder, with an index, parent links and a derived
 * code), pairs the two lists either by position or through matchItems and its recursive
 * similarity-based gap filling, then runs generateInnerDifferences on each pair. Inner spans come
 * from a java-diff-utils character diff over the visible text, with positions mapped back into the
 * raw HTML and cut at tag boundaries. The remaining public helpers strip HTML, score string
 * similarity and pull numbering codes out of item text.
 */
package cn.fenrovex.agp.module.doc.utils;

import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.model.doc.SysDocItem;

import com.github.difflib.DiffUtils;
import com.github.difflib.patch.AbstractDelta;
import com.github.difflib.patch.Chunk;
import com.github.difflib.patch.DeltaType;
import com.github.difflib.patch.Patch;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringEscapeUtils;

public class DocDiffHelper {

    /**
     * Only these tag names are recognised as markup; any other tag, such as div, stays in the text
     * and is compared character by character.
     */
    static final String htmlTags = "(p|span|a|img|table|tr|td|tbody|thead|br|font)";
    /**
     * Matches an opening or self-closing tag of a listed name with optional attributes, or its
     * closing tag; a name must be followed by whitespace, '/' or '>', so a longer tag name that
     * starts with a listed one is not matched.
     */
    static final Pattern htmlPattern = Pattern.compile("((<" + htmlTags + "((\\s+[^>]*)|(\\s*/?))>)|(</" + htmlTags + ">))");
    /**
     * Leading outline number with dot-separated parts and at most one trailing whitespace, e.g.
     * '3.2.1 Scope' matches '3.2.1 '; callers trim the match.
     */
    static final Pattern numberDotPattern = Pattern.compile("^\\d+(\\.\\d+)*\\s?");
    static final Pattern chnNumberPattern = Pattern.compile("^[一二三四五六七八九十百千]+、");//一、二、三、
    /**
     * A fixed leading character followed by Chinese numerals, anchored at the start of the text.
     */
    static final Pattern chnOrderPattern = Pattern.compile("^\\u7bc2[一二三四五六七八九十百千]+");
    // 匹配非中英文及常用中文标点的字符
    static final Pattern notChnEngPattern = Pattern.compile("[^\\u4e00-\\u9fa5\\x20-\\x7E\\u3002\\uff1b\\uff0c\\uff1a\\u201c\\u201d\\uff08\\uff09\\u3001\\uff1f\\u300a\\u300b]");

    /**
     * Returns one ItemDifference per paired, inserted or deleted item, in document order. When
     * matched is true and both lists have the same length, items are paired purely by position
     * after sorting by seqOrder; otherwise matchItems pairs them by code and content similarity.
     * Both inputs must be non-null, and each item needs a seqOrder and a docItemID unique within
     * its list.
     */
    public static List<ItemDifference> generateDifferences(List<SysDocItem> from, List<SysDocItem> to, boolean matched) {
        List<SysDocItemEx> fromList = initItemList(from);
        List<SysDocItemEx> toList = initItemList(to);
        List<ItemDifference> diffs;
        if (fromList.size() == toList.size() && matched) {// 完全一致情况下跳过匹配
            diffs = new ArrayList<>();
            for (int i = 0; i < to.size(); i++) {
                diffs.add(new ItemDifference(fromList.get(i), toList.get(i)));
            }
        } else {// 有差异的时候再进行比较分割
            diffs = matchItems(fromList, toList);
        }
        // Fills in each pair's type and inner spans in place; pairs whose HTML is identical keep a
        // null type.
        generateInnerDifferences(diffs);
        return diffs;
    }

    /**
     * For each pair, sets the type and adds ItemInnerDifference spans whose offsets index the raw
     * item HTML, not the visible text. Whole-item inserts and deletes from the pairing get a
     * single offset-less inner entry, while an item whose HTML is empty on one side gets only the
     * type. A pair with any character delta is typed changed, and each of its spans carries the
     * delta's own kind.
     */
    private static void generateInnerDifferences(List<ItemDifference> diffs) {
        if (diffs == null) return;
        for (ItemDifference diff : diffs) {
            SysDocItem sourceItem = diff.getSource(), targetItem = diff.getTarget();
            if (sourceItem == null) {// 整条新增
                diff.setType(ItemDiffType.inserted);
                diff.addDifference(new ItemInnerDifference(ItemDiffType.inserted));
                continue;
            } else if (targetItem == null) {// 整条删除
                diff.setType(ItemDiffType.deleted);
                diff.addDifference(new ItemInnerDifference(ItemDiffType.deleted));
                continue;
            }
            String fromContent = sourceItem.getItemHtml(), toContent = targetItem.getItemHtml();
            // Identical HTML, or both sides empty, means no difference and the type stays null.
            if ((StringUtils.isEmpty(fromContent) && StringUtils.isEmpty(toContent)) || StringUtils.equals(fromContent, toContent)) continue;
            if (StringUtils.isEmpty(fromContent)) {// 整条新增
                diff.setType(ItemDiffType.inserted);
                continue;
            } else if (StringUtils.isEmpty(toContent)) {// 整条删除
                diff.setType(ItemDiffType.deleted);
                continue;
            }

            // 计算拆分明细
            List<int[]> fromTagIndexes = getHtmlTagIndexes(fromContent),
                    toTagIndexes = getHtmlTagIndexes(toContent);
            // Characters keep their HTML positions, so the diff runs on visible text while results
            // can still point into the markup.
            List<CharacterEx> fromCharacters = getComparableCharacters(fromContent, fromTagIndexes);
            List<CharacterEx> toCharacters = getComparableCharacters(toContent, toTagIndexes);
            // Both sides consist only of markup and whitespace, so markup-only edits are not
            // reported.
            if (fromCharacters.isEmpty() && toCharacters.isEmpty()) continue;
            // Only one side has visible text, so the item is treated like one with empty HTML.
            if (fromCharacters.isEmpty() || toCharacters.isEmpty()) {
                diff.setType(fromCharacters.isEmpty() ? ItemDiffType.inserted : ItemDiffType.deleted);
                continue;
            }
            // Compares by character value only, through CharacterEx.equals, ignoring positions;
            // each delta's chunks hold positions into the character lists.
            Patch<CharacterEx> patch = DiffUtils.diff(fromCharacters, toCharacters, CharacterEx::equals);

            for (AbstractDelta<CharacterEx> delta : patch.getDeltas()) {
                Chunk<CharacterEx> sourceChunk = delta.getSource(), targetChunk = delta.getTarget();
                // A chunk after the last character has a position equal to the list size, so the
                // last character stands in as the anchor. E.g. 'ab' to 'abc' gives an INSERT at
                // source position 2, anchored on 'b' with source length 0 and a target span
                // covering 'c'.
                CharacterEx
                        fromStartCha = sourceChunk.getPosition() < fromCharacters.size() ? fromCharacters.get(sourceChunk.getPosition()) : fromCharacters.get(fromCharacters.size() - 1),
                        toStartCha = targetChunk.getPosition() < toCharacters.size() ? toCharacters.get(targetChunk.getPosition()) : toCharacters.get(toCharacters.size() - 1),
                        fromEndCha = sourceChunk.size() == 0 ? null : sourceChunk.getLines().get(sourceChunk.size() - 1),
                        toEndCha = targetChunk.size() == 0 ? null : targetChunk.getLines().get(targetChunk.size() - 1);

                // Lengths run from the first to the last changed character in HTML coordinates, so
                // any tags in between sit inside the span until limitRange cuts them out.
                int sourceIdx = fromStartCha.getIndex(), targetIdx = toStartCha.getIndex();
                int sourceLen = fromEndCha == null ? 0 : fromEndCha.getIndex() - fromStartCha.getIndex() + 1;
                int targetLen = toEndCha == null ? 0 : toEndCha.getIndex() - toStartCha.getIndex() + 1;

                // 通过 html 标签定界
                List<int[]> fromLimits = limitRange(fromTagIndexes, sourceIdx, sourceLen);
                List<int[]> toLimits = limitRange(toTagIndexes, targetIdx, targetLen);
                // The sides can split into different numbers of pieces; pieces are paired by
                // position and the shorter side repeats its last piece with length 0, e.g. source
                // pieces [10,15] and [20,30] against one target piece [5,9] yield (10,5,5,4) and
                // (20,10,5,0).
                int max = Math.max(fromLimits.size(), toLimits.size());

                // CHANGE and any other delta kind map to changed.
                ItemDiffType type = delta.getType() == DeltaType.DELETE ? ItemDiffType.deleted :
                        delta.getType() == DeltaType.INSERT ? ItemDiffType.inserted : ItemDiffType.changed;

                for (int i = 0; i < max; i++) {
                    int[]
                            fromLimit = i < fromLimits.size() ? fromLimits.get(i) : fromLimits.get(fromLimits.size() - 1),
                            toLimit = i < toLimits.size() ? toLimits.get(i) : toLimits.get(toLimits.size() - 1);
                    sourceIdx = fromLimit[0];
                    sourceLen = i < fromLimits.size() ? fromLimit[1] - fromLimit[0] : 0;
                    targetIdx = toLimit[0];
                    targetLen = i < toLimits.size() ? toLimit[1] - toLimit[0] : 0;
                    // A piece pair with no characters on either side is dropped.
                    if (sourceLen == 0 && targetLen == 0) continue;

                    diff.addDifference(new ItemInnerDifference(sourceIdx, sourceLen, targetIdx, targetLen, type));
                }
                diff.setType(ItemDiffType.changed);
            }
        }
    }

    // 初始化文档明细列表，包括索引、代码、层级关系
    public static List<SysDocItemEx> initItemList(List<SysDocItem> inputList) {
        // Sorting unboxes seqOrder, so a null seqOrder throws; index is the position after
        // sorting. Collectors.toMap throws IllegalStateException on a repeated docItemID. Parents
        // are linked and codes generated in one pass in sorted order, so a parent's code is
        // already built only when the parent sorts before its child.
        List<SysDocItemEx> result = inputList.stream()
                .sorted(Comparator.comparingInt(SysDocItem::getSeqOrder))
                .map(SysDocItemEx::new)
                .collect(Collectors.toList());
        Map<String, SysDocItemEx> itemMap = result.stream().collect(Collectors.toMap(i -> i.getData().getDocItemID(), i -> i));
        for (int i = 0; i < result.size(); i++) {
            SysDocItemEx it = result.get(i), p = itemMap.get(it.getData().getPDocItemID());
            if (p != null) {
                // addChild ignores parents whose seqOrder is 1, so such an item never becomes a
                // parent or a code prefix.
                p.addChild(it);
            }
            it.setIndex(i);
            it.generateCode();
        }
        return result;
    }

    // 解析所有 html 标签区间，合并连续的标签区间
    private static List<int[]> getHtmlTagIndexes(String html) {
        // Ranges are half-open [start, end) in ascending order; a tag starting exactly where the
        // previous range ends is merged into it, e.g. '<p><span>x' gives [0,9] instead of [0,3]
        // and [3,9]. Any character between tags, even a space, keeps them separate.
        List<int[]> result = new ArrayList<>();
        Matcher matcher = htmlPattern.matcher(html);
        while (matcher.find()) {
            boolean newRange = true;
            int start = matcher.start(), end = matcher.end();
            if (result.size() > 0) {
                int[] last = result.get(result.size() - 1);
                if (last[1] == start) {
                    last[1] = end;
                    newRange = false;
                }
            }
            if (newRange)
                result.add(new int[]{start, end});
        }
        return result;
    }

    // 判断一个区间范围是否在指定区间内
    private static boolean isInRange(List<int[]> ranges, int from, int len) {
        // True when [from, from+len) lies wholly inside one range; ranges starting after from are
        // skipped and the whole list is scanned.
        for (int[] range : ranges) {
            int start = range[0], end = range[1];
            if (from < start) continue;
            if (from + len <= end) {
                return true;
            }
        }
        return false;
    }

    // 判断一个点是否在指定区间内
    private static boolean isInRange(List<int[]> ranges, int from) {
        // With length 1 this asks whether start <= from < end for some range.
        return isInRange(ranges, from, 1);
    }

    // 判断一个区间范围应该如何在指定区间处断开
    private static List<int[]> limitRange(List<int[]> ranges, int from, int len) {
        // Cuts the half-open span [from, from+len) around the tag ranges it crosses and returns
        // the visible pieces. E.g. from 10, len 20 with a tag at [15,20] gives [10,15] in the loop
        // and [20,30] after it. A zero-length span comes back as the single piece [from, from].
        List<int[]> result = new ArrayList<>();
        int fromPos = from, toPos = from + len;
        for (int[] range : ranges) {
            int start = range[0], end = range[1];
            if (fromPos < start && toPos > start) {
                result.add(new int[]{fromPos, start});
                // Jump past the tag; if that reaches the span's end there is nothing left to add.
                fromPos = end;
                if (fromPos >= toPos) break;
            } else if (fromPos < end && toPos > end) {
                result.add(new int[]{end, toPos});
                fromPos = end;
            }
        }
        // With no tag crossed the span is returned whole; otherwise the tail after the last
        // skipped tag is added unless the last piece already reaches the end.
        if (result.isEmpty()) result.add(new int[]{fromPos, toPos});
        else if (fromPos < toPos && result.get(result.size() - 1)[1] < toPos) result.add(new int[]{fromPos, toPos});
        return result;
    }

    // 去掉 html 标签字符及首尾空格，得到可用于对比的字符
    private static List<CharacterEx> getComparableCharacters(String content, List<int[]> htmlRanges) {
        // Keeps non-tag characters with their HTML positions, dropping leading whitespace and
        // whitespace after the last non-blank character. Whitespace between words waits in
        // endBlanks until the next non-blank arrives, e.g. '<p> a b </p>' yields a@4, space@5,
        // b@6. Only Character.isWhitespace counts, so an entity such as &nbsp; stays as six
        // compared characters.
        List<CharacterEx> result = new ArrayList<>();
        List<CharacterEx> endBlanks = new ArrayList<>();
        boolean startBlank = true;
        for (int i = 0, len = content.length(); i < len; i++) {
            char c = content.charAt(i);
            if (isInRange(htmlRanges, i) || (Character.isWhitespace(c) && startBlank)) {
                continue;
            }
            CharacterEx characterEx = new CharacterEx(c, i);
            if (Character.isWhitespace(c)) { // 末尾空格不作为差异内容
                endBlanks.add(characterEx);
            } else {
                startBlank = false;
                result.addAll(endBlanks);
                result.add(characterEx);
                endBlanks.clear();
            }
        }
        return result;
    }

    // 根据代码或内容相似度，把两边的明细匹配起来
    private static List<ItemDifference> matchItems(List<SysDocItemEx> fromItems, List<SysDocItemEx> toItems) {
        // First pass builds ordered anchors. Each from item with a code or content scans the to
        // list from just after the last match, so anchors never cross. A from item with its own
        // code matches an equal raw code; one without a code, facing a to item that has one,
        // compares the hierarchical codes from generateCode; either way a similarity above 0.9
        // also matches. When neither side has a code no anchor is made, and a non-blank from type
        // must equal the to type.
        List<ItemDifference> diffs = new ArrayList<>();
        int lastToIdx = 0;
        for (SysDocItemEx from : fromItems) {
            String fromCode = from.getData().getItemCode();
            boolean hasCode = StringUtils.isNotBlank(fromCode);
            String fromContent = from.getData().getItemContent();
            if (hasCode || StringUtils.isNotBlank(fromContent)) {
                for (int i = lastToIdx; i < toItems.size(); i++) {
                    SysDocItemEx to = toItems.get(i);
                    String toCode = to.getData().getItemCode();
                    String toContent = to.getData().getItemContent();
                    boolean match = false;
                    if (hasCode) { // from 代码优先
                        // toCode may be null, in which case equals is false and only similarity
                        // can match.
                        match = fromCode.equals(toCode)
                                // 标号可能变化，内容相似度大于 0.9 也视为匹配
                                || getSimilarityRatio(fromContent, toContent) > 0.9;
                    } else if (StringUtils.isNotBlank(toCode)) {
                        match = from.getCode().equals(to.getCode())
                                // 标号可能变化，内容相似度大于 0.9 也视为匹配
                                || getSimilarityRatio(fromContent, toContent) > 0.9;
                    }
                    if (match && StringUtils.isNotBlank(from.getData().getItemType())) {
                        match = from.getData().getItemType().equals(to.getData().getItemType());
                    }
                    if (match) {
                        // The index equals the position in toItems, as assigned by initItemList,
                        // so it is also the next scan start.
                        lastToIdx = to.getIndex() + 1;
                        diffs.add(new ItemDifference(from, to));
                        break;
                    }
                }
            }
        }
        // The anchors, possibly none, are passed on so the gaps between them get filled.
        return matchItemsBySimilarity(fromItems, toItems, diffs);
    }

    // 根据相似度和顺序关系，把能匹配上的明细对应上，无法对应上的标记为新增（源为空）及删除（目标为空）
    private static List<ItemDifference> matchItemsBySimilarity(List<SysDocItemEx> fromItems, List<SysDocItemEx> toItems, List<ItemDifference> diffs) {
        // 未给出匹配对时，按相似度匹配
        if (diffs == null || diffs.isEmpty()) {
            // Called with null anchors on a gap; when one side is empty, every item of the other
            // side is returned as inserted or deleted.
            if (fromItems.isEmpty()) return toItems.stream().map(s -> new ItemDifference(null, s)).collect(Collectors.toList());
            if (toItems.isEmpty()) return fromItems.stream().map(s -> new ItemDifference(s, null)).collect(Collectors.toList());

            // Greedy pass: each from item takes the highest-scoring to item at or after the last
            // match, needing a score above 0.6; ties keep the earlier candidate. E.g. scores 0.7
            // and 0.8 pick the second, and later from items only look past it. A type mismatch
            // drops the candidate without advancing.
            diffs = new ArrayList<>();
            int lastToIdx = 0;
            for (SysDocItemEx from : fromItems) {
                SysDocItemEx matchTo = null;
                double rate = 0;
                for (int i = 0; i < toItems.size(); i++) {
                    SysDocItemEx to = toItems.get(i);
                    if (to.getIndex() < lastToIdx) continue;
                    double r = getSimilarityRatio(from.getData().getItemContent(), to.getData().getItemContent());
                    if (r > rate && r > 0.6) {
                        matchTo = to;
                        rate = r;
                    }
                }
                if (matchTo != null) {
                    boolean match = true;
                    if (StringUtils.isNotBlank(from.getData().getItemType())) {
                        match = from.getData().getItemType().equals(matchTo.getData().getItemType());
                    }
                    if (match) {
                        lastToIdx = matchTo.getIndex() + 1;
                        diffs.add(new ItemDifference(from, matchTo));
                    }
                }
            }
        }

        // Each anchor is preceded by a recursive match of the items strictly between it and the
        // previous anchor, and the last anchor is followed by one for everything after it, so
        // output stays in document order. Gaps use the stored indexes and exclude the anchors, so
        // each call works on fewer items. E.g. anchors (2,3) and (5,5) recurse on from 0..1 with
        // to 0..2, then from 3..4 with to 4, then on both tails.
        List<ItemDifference> result = new ArrayList<>();
        // 没有匹配对时，全部作为删除及新增
        int len = diffs.size();
        // No anchors: every from item is reported deleted, followed by every to item as inserted.
        if (len < 1) {
            result.addAll(fromItems.stream().map(s -> new ItemDifference(s, null)).collect(Collectors.toList()));
            result.addAll(toItems.stream().map(s -> new ItemDifference(null, s)).collect(Collectors.toList()));
        } else {
            for (int i = 0; i < len; i++) {
                ItemDifference curDiff = diffs.get(i);
                int curSource = curDiff.getSourceIdx(), curTarget = curDiff.getTargetIdx();
                // A one-sided entry cannot bound a gap and is not copied to the result.
                if (curSource < 0 || curTarget < 0) continue;
                // 如果是第一项且非从头开始的，往前找部分可匹配的对
                if (i == 0) {
                    List<SysDocItemEx> prevFromList = subList(fromItems, 0, curSource);
                    List<SysDocItemEx> prevToList = subList(toItems, 0, curTarget);
                    List<ItemDifference> newDiffs = matchItemsBySimilarity(prevFromList, prevToList, null);
                    result.addAll(newDiffs);
                    result.add(curDiff);
                } else {
                    // 非首项，往前迭代检查，迭代点至当前
                    ItemDifference prev = diffs.get(i - 1);
                    int prevSource = prev.getSourceIdx(), prevTarget = prev.getTargetIdx();
                    if (prevSource >= 0 && prevTarget >= 0) {
                        List<SysDocItemEx> prevFromList = subList(fromItems, prevSource + 1, curSource);
                        List<SysDocItemEx> prevToList = subList(toItems, prevTarget + 1, curTarget);
                        List<ItemDifference> newDiffs = matchItemsBySimilarity(prevFromList, prevToList, null);
                        result.addAll(newDiffs);
                    }
                    // 添加当前项
                    result.add(curDiff);
                }
                // With a single anchor both the head and the tail recursion run.
                if (i == len - 1) {
                    // 如果是最后一项且当前项末尾非至结尾的，往后迭代
                    List<SysDocItemEx> nextFromList = subList(fromItems, curSource + 1, Integer.MAX_VALUE);
                    List<SysDocItemEx> nextToList = subList(toItems, curTarget + 1, Integer.MAX_VALUE);
                    List<ItemDifference> newDiffs = matchItemsBySimilarity(nextFromList, nextToList, null);
                    result.addAll(newDiffs);
                }
            }
        }
        return result;
    }

    // 根据索引顺序位号，对列表进行截取
    private static List<SysDocItemEx> subList(List<SysDocItemEx> list, int start, int end) {
        // Selects by stored index rather than list position, so it works on the already narrowed
        // lists of recursive calls; an empty or inverted range gives an empty list.
        List<SysDocItemEx> result = new ArrayList<>();
        if (start < end)
            for (SysDocItemEx sysDocItem : list) {
                if (sysDocItem.getIndex() >= start && sysDocItem.getIndex() < end) {
                    result.add(sysDocItem);
                }
            }
        return result;
    }

    // 基于编辑距离计算两个字符串的相似度，ASCII 字母近似忽略大小写
    public static double getSimilarityRatio(String src, String dst) {
        // Blank or null input scores 0.
        if (StringUtils.isBlank(src) || StringUtils.isBlank(dst))
            return 0.0;

        // Characters outside CJK ideographs, printable ASCII and the listed Chinese punctuation
        // are removed first, including tabs and newlines. If both strings become empty the ratio
        // is 0/0, which is NaN and fails every threshold comparison.
        src = notChnEngPattern.matcher(src).replaceAll("");
        dst = notChnEngPattern.matcher(dst).replaceAll("");

        int i;
        int j;
        char ch1;
        char ch2;
        int cost;

        int n;
        n = src.length();
        int m = dst.length();

        // Edit-distance table: d[i][j] is the cost of turning the first i characters of src into
        // the first j of dst; it needs (n+1)*(m+1) ints.
        int[][] d = new int[n + 1][m + 1];
        for (i = 0; i <= n; i++)
            d[i][0] = i;

        for (i = 0; i <= m; i++)
            d[0][i] = i;

        for (i = 0; i < n; i++) {
            ch1 = src.charAt(i);

            for (j = 0; j < m; j++) {
                cost = 1;
                ch2 = dst.charAt(j);
                // Codes exactly 32 apart cost nothing, which pairs ASCII upper and lower case but
                // also any other two characters 32 apart.
                if (ch1 == ch2
                        || ch1 == ch2 + 32
                        || ch1 + 32 == ch2)
                    cost = 0;
                d[i + 1][j + 1] = Math.min(Math.min(d[i][j + 1] + 1,
                        d[i + 1][j] + 1),
                        d[i][j] + cost);
            }
        }

        // Distance over the longer length, e.g. 'Scope' against 'scopes' is distance 1 over 6,
        // about 0.83.
        return 1 - (double) d[n][m]
                / (double) Math.max(src.length(), dst.length());
    }

    /**
     * Builds a new item from HTML: a random UUID id, tag-free filtered text as content, the raw
     * HTML, a code from a leading outline number such as '2.1', and the current time as recDate.
     */
    public static SysDocItem createItem(String html) {
        SysDocItem item = new SysDocItem();
        String content = getNoHtmlContent(html);
        item.setDocItemID(UUID.randomUUID().toString());// 随机生成 ID
        item.setItemContent(content);
        item.setItemHtml(html);
        // getNoHtmlContent passes blank input through unchanged, so content is null exactly when
        // html is.
        if (content != null) {
            Matcher matcher = numberDotPattern.matcher(content);
            if (matcher.find()) {
                item.setItemCode(matcher.group().trim());
            }
        }
        item.setRecDate(new Date());
        return item;
    }

    // 去除 HTML 标签并解码，过滤非中英文字符
    public static String getNoHtmlContent(String html) {
        // Tags are stripped before entities are decoded, so escaped markup such as &lt;p&gt;
        // survives as literal text; decoding comes before filtering, so an entity like &nbsp;
        // whose character is outside the allowed set is removed.
        if (StringUtils.isNotBlank(html)) {
            html = htmlPattern.matcher(html).replaceAll("");
            html = StringEscapeUtils.unescapeHtml4(html);
            html = notChnEngPattern.matcher(html).replaceAll("");
        }
        return html;
    }

    // 获取同级顺序号，取代码最后一段转为数字
    public static int getSiblingOrder(SysDocItem item) {
        // The order is the last dot-separated segment of the code converted by Convert.toInt, e.g.
        // '3.2.7' gives 7; with no code, a leading Chinese numeral with the enumeration comma is
        // used instead, and with neither the result is 0.
        String code = item.getItemCode();
        if (StringUtils.isBlank(code)) { // 如果没有代码从内容中取
            String content = getNoHtmlContent(item.getItemContent());
            Matcher matcher = chnNumberPattern.matcher(content);
            if (matcher.find()) {
                code = matcher.group().trim();
            }
        }
        if (StringUtils.isNotBlank(code)) {
            code = StringUtils.trimStartAndEnd(code, '.');
            String[] splits = code.split("\\.");
            return Convert.toInt(splits[splits.length - 1]);
        }
        return 0;
    }

    /**
     * One paired entry: source and target are the two item versions, one of them null for a
     * whole-item insert or delete, with list indexes or -1. type stays null for unchanged pairs,
     * and diffs is created on the first addDifference.
     */
    private static class ItemDifference implements Serializable {
        SysDocItem source, target;
        int sourceIdx, targetIdx;
        ItemDiffType type;
        List<ItemInnerDifference> diffs;

        public ItemDifference(SysDocItemEx sourceEx, SysDocItemEx targetEx) {
            this.source = sourceEx == null ? null : sourceEx.getData();
            this.target = targetEx == null ? null : targetEx.getData();
            this.sourceIdx = sourceEx == null ? -1 : sourceEx.getIndex();
            this.targetIdx = targetEx == null ? -1 : targetEx.getIndex();
        }

        public void addDifference(ItemInnerDifference diff) {
            if (diffs == null) {
                diffs = new ArrayList<>();
            }
            diffs.add(diff);
        }

        public SysDocItem getSource() {
            return source;
        }

        public SysDocItem getTarget() {
            return target;
        }

        public int getSourceIdx() {
            return sourceIdx;
        }

        public int getTargetIdx() {
            return targetIdx;
        }

        public ItemDiffType getType() {
            return type;
        }

        public List<ItemInnerDifference> getDiffs() {
            return diffs;
        }

        public void setSource(SysDocItem source) {
            this.source = source;
        }

        public void setTarget(SysDocItem target) {
            this.target = target;
        }

        public void setSourceIdx(int sourceIdx) {
            this.sourceIdx = sourceIdx;
        }

        public void setTargetIdx(int targetIdx) {
            this.targetIdx = targetIdx;
        }

        public void setType(ItemDiffType type) {
            this.type = type;
        }

        public void setDiffs(List<ItemInnerDifference> diffs) {
            this.diffs = diffs;
        }
    }

    /**
     * A span pair as HTML offsets and lengths; the type-only constructor leaves all four at 0 for
     * whole-item entries.
     */
    private static class ItemInnerDifference implements Serializable {
        int sourceIdx, sourceLen, targetIdx, targetLen;
        ItemDiffType type;

        public ItemInnerDifference(int sourceIdx, int sourceLen, int targetIdx, int targetLen, ItemDiffType type) {
            this.sourceIdx = sourceIdx;
            this.sourceLen = sourceLen;
            this.targetIdx = targetIdx;
            this.targetLen = targetLen;
            this.type = type;
        }

        public ItemInnerDifference(ItemDiffType type) {
            this.type = type;
        }

        public int getSourceIdx() {
            return sourceIdx;
        }

        public int getSourceLen() {
            return sourceLen;
        }

        public int getTargetIdx() {
            return targetIdx;
        }

        public int getTargetLen() {
            return targetLen;
        }

        public ItemDiffType getType() {
            return type;
        }

        public void setSourceIdx(int sourceIdx) {
            this.sourceIdx = sourceIdx;
        }

        public void setSourceLen(int sourceLen) {
            this.sourceLen = sourceLen;
        }

        public void setTargetIdx(int targetIdx) {
            this.targetIdx = targetIdx;
        }

        public void setTargetLen(int targetLen) {
            this.targetLen = targetLen;
        }

        public void setType(ItemDiffType type) {
            this.type = type;
        }
    }

    private enum ItemDiffType {
        changed, inserted, deleted
    }

    /**
     * A visible character and its offset in the item HTML.
     */
    private static class CharacterEx {
        char code;
        int index;

        public CharacterEx(char code, int index) {
            this.code = code;
            this.index = index;
        }

        /**
         * Overloads rather than overrides Object.equals, so it applies only where passed
         * explicitly, as with the diff equalizer; it compares the character and ignores the
         * offset.
         */
        public boolean equals(CharacterEx to) {
            return this.code == to.getCode();
        }

        @Override
        public String toString() {
            return index + ": " + code;
        }

        public char getCode() {
            return code;
        }

        public int getIndex() {
            return index;
        }

        public void setCode(char code) {
            this.code = code;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }

    /**
     * Wrapper that gives an item its sorted position as index, parent and children from
     * pDocItemID, and a code used for matching.
     */
    public static class SysDocItemEx {
        private SysDocItem data;
        private SysDocItemEx parent;
        private List<SysDocItemEx> children;
        private String code;
        private int index;

        public SysDocItemEx(SysDocItem data) {
            this.data = data;
        }

        public void addChild(SysDocItemEx item) {
            // An item with seqOrder 1 accepts no children, and the would-be child keeps a null
            // parent.
            if (data.getSeqOrder().intValue() == 1) return;
            if (children == null) {
                children = new ArrayList<>();
            }
            children.add(item);
            item.setParent(this);
        }

        /**
         * The code is the item's own code or else getCodeString of its content, prefixed by the
         * parent's code and a comma, e.g. parent '1' and child '1.2' give '1,1.2'. The parent's
         * code is read as it stands now, so it must be generated first.
         */
        public void generateCode() {
            StringBuilder sb = new StringBuilder();
            if (StringUtils.isNotBlank(data.getItemCode())) {
                sb.append(data.getItemCode().trim());
            } else {
                sb.append(getCodeString(data.getItemContent(), true));
            }
            if (parent != null) {
                sb.insert(0, parent.getCode() + ",");
            }
            code = sb.toString();
        }

        public SysDocItem getData() {
            return data;
        }

        public SysDocItemEx getParent() {
            return parent;
        }

        public List<SysDocItemEx> getChildren() {
            return children;
        }

        public String getCode() {
            return code;
        }

        public int getIndex() {
            return index;
        }

        public void setData(SysDocItem data) {
            this.data = data;
        }

        public void setParent(SysDocItemEx parent) {
            this.parent = parent;
        }

        public void setChildren(List<SysDocItemEx> children) {
            this.children = children;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }

    /**
     * Extracts a numbering prefix from text after HTML stripping: an outline number like '1.2'
     * (trimmed), then a Chinese numeral with the enumeration comma, then the fixed-character
     * ordinal. With sub true and no prefix it falls back to the first four characters, e.g.
     * 'Background' gives 'Back'; with sub false it returns an empty string.
     */
    public static String getCodeString(String code, boolean sub) {
        if (StringUtils.isNotBlank(code)) {
            code = getNoHtmlContent(code);
            Matcher matcher = numberDotPattern.matcher(code);
            if (matcher.find()) {
                return matcher.group().trim();
            }
            matcher = chnNumberPattern.matcher(code);
            if (matcher.find()) {
                return matcher.group();
            }
            matcher = chnOrderPattern.matcher(code);
            if (matcher.find()) {
                return matcher.group();
            }
            if (sub) return code.length() > 4 ? code.substring(0, 4) : code;
        }
        return "";
    }
}
