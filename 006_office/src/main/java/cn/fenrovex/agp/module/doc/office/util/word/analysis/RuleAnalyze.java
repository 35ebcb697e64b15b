/*
 * Splits a parsed Word document into a flat, ordered list of content items tagged as header,
 * cover, page_ref, page_break or body, and links body items into a parent chain using configured
 * numbering rules. analyze records the document, compiles the rule keys and emits the header item.
 * It then walks the paragraphs with one iterator, which the cover and page-ref scanners also
 * consume; each scanner hands back the first paragraph it did not take. Shared state carries
 * across calls: currentItem, buffered empty paragraphs, the active rule list and the page-ref
 * maps. coverStart and pageRefStart are only ever set to true, so each scan runs at most once per
 * instance.
 */
package cn.fenrovex.agp.module.doc.office.util.word.analysis;

import cn.fenrovex.agp.module.doc.office.util.word.model.Consts;
import cn.fenrovex.agp.module.doc.office.util.word.model.ParagraphConvertResult;
import cn.fenrovex.agp.module.doc.office.util.word.model.WordDoc;
import cn.fenrovex.agp.module.doc.office.util.word.model.WordParagraph;
import cn.fenrovex.agp.module.doc.office.util.word.model.WordSection;
import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.model.doc.AttachDissectRules;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RuleAnalyze {

  /**
   * Font-size threshold: the first non-empty paragraph at size 20 or larger is taken as the start
   * of the cover.
   */
  private static final int COVERFONTSIZE = 20;
  AnalyzeResult result;
  Map<String, AttachDissectRules> rules;
  /**
   * Patterns of the last rule set whose key matched a paragraph; they stay active until another
   * key matches, because resetRules ignores empty lookups.
   */
  List<Pattern> currentRules;
  /**
   * Each rule key is compiled with a leading ^, so it only matches at the start of a trimmed
   * paragraph text.
   */
  Map<String, Pattern> ruleKeyPatterns;

  ContentItem currentItem;
  boolean coverStart = false;
  boolean coverFinished = false;
  boolean pageRefStart = false;
  boolean pageRefFinished = false;
  /**
   * Holds each table-of-contents entry's ref mark id mapped to its parent entry's id, or to null;
   * its key set decides which body bookmarks link back to an entry.
   */
  Map<String, String> pageRefMarkIds;
  Map<String, ContentItem> pageRefContents;
  /**
   * Maps each ref mark id to the page_ref item built for it, so later body headings can set that
   * item's refId.
   */
  Map<String, ContentItem> pageRefItems;
  // the page break that ended the page-ref list, emitted after the list's items
  WordParagraph refBreak;

  WordDoc doc;

  public RuleAnalyze() {
    this(new AnalyzeResult());
  }

  public RuleAnalyze(AnalyzeResult result) {
    this.result = result;
  }

  /**
   * With a null or empty list, rules stays null, so getRules returns an empty list and no
   * paragraph starts an item by rule.
   */
  void prepareRules(List<AttachDissectRules> rules) {
    if (rules == null || rules.isEmpty()) {
      return;
    }
    this.rules = convertRules(rules);
    this.ruleKeyPatterns = new HashMap<>();
    for (String key : this.rules.keySet()) {
      String patternContent = key;
      // For example, key "Chapter" becomes "^Chapter", while a key already written as "^\\d" is
      // compiled unchanged.
      if (!patternContent.startsWith("^")) {
        patternContent = "^" + patternContent;
      }
      ruleKeyPatterns.put(key, Pattern.compile(patternContent));
    }
  }

  public AnalyzeResult analyze(WordDoc document, List<AttachDissectRules> rules) {
    doc = document;
    prepareRules(rules);
    processHeader(document);
    Iterator<WordParagraph> paragraphs = document.getParagraphes().iterator();
    List<WordParagraph> unhandled = new LinkedList<>();
    // Starts at -1 so the first paragraph always triggers processSection, and no page break is
    // added for it.
    RefObject<Integer> sectionId = new RefObject<>(-1);
    while (paragraphs.hasNext()) {
      WordParagraph paragraph = paragraphs.next();
      handleSection(document, paragraph, sectionId);
      // A page break is skipped when the result already reports one; that break paragraph then
      // falls through to the empty-paragraph or normal handling below.
      if (paragraph.isPageBreak() && !result.isPageBreak()) {
        processPageBreak(paragraph);
        continue;
      }
      // Empty paragraphs seen before any current item are buffered and later prepended to the next
      // item that is created.
      if (paragraph.isEmpty()) {
        if (currentItem == null) {
          unhandled.add(paragraph);
        } else {
          currentItem.addParagraph(paragraph);
        }
        continue;
      }
      // The cover check runs before the page-ref check, so a qualifying paragraph is claimed by
      // the cover first.
      if (handleCover(paragraphs, paragraph, unhandled, sectionId)) {
        continue;
      }
      if (handlePageRef(document, paragraphs, paragraph, unhandled, sectionId)) {
        continue;
      }
      processParagraph(paragraph, unhandled);
    }
    return result;
  }

  /**
   * On a section change, adds the section's item. Except for the first paragraph, it also adds a
   * plain page break whatever processSection returned, unless the paragraph is itself a break or
   * the result already reports one.
   */
  void handleSection(WordDoc document, WordParagraph paragraph, RefObject<Integer> sectionId) {
    int sId = sectionId.getArgValue();
    if (sId == -1 || sId != paragraph.getSectionId()) {
      sectionId.setArgValue(paragraph.getSectionId());
      processSection(document, sectionId.getArgValue());
      if (sId > -1 && !paragraph.isPageBreak() && !result.isPageBreak()) {
        processPageBreak(null);
      }
    }
  }
  
  /**
   * The scanner has already advanced the shared iterator past next, so next is handled here.
   * sectionId is moved to its section so the main loop does not emit the same section again.
   */
  boolean handleCover(Iterator<WordParagraph> paragraphs, WordParagraph paragraph, List<WordParagraph> unhandled,
      RefObject<Integer> sectionId) {
    if (!coverStart && isCover(paragraph)) {
      coverStart = true;
      WordParagraph next = processCover(paragraphs, paragraph, unhandled);
      coverFinished = true;
      currentItem = null;
      unhandled.clear();
      if (next == null) {
        return true;
      }
      paragraph = next;
      sectionId.setArgValue(next.getSectionId());
      if (paragraph.isEmpty()) {
        unhandled.add(paragraph);
        return true;
      }
      processParagraph(paragraph, unhandled);
      return true;
    }
    return false;
  }
  
  /**
   * Works like handleCover but also emits the page break that ended the list. A fallback break is
   * added only when processSection produced no item, unlike handleSection.
   */
  boolean handlePageRef(WordDoc document, Iterator<WordParagraph> paragraphs, WordParagraph paragraph,
      List<WordParagraph> unhandled, RefObject<Integer> sectionId) {
    if (!pageRefStart && isPageRef(paragraph)) {
      pageRefStart = true;
      WordParagraph next = processPageref(paragraphs, paragraph, unhandled);
      pageRefFinished = true;
      currentItem = null;
      unhandled.clear();
      if (next == null) {
        return true;
      }
      paragraph = next;
      if (refBreak != null && !result.isPageBreak()) {
        processPageBreak(refBreak);
      }
      if (sectionId.getArgValue() != paragraph.getSectionId()) {
        sectionId.setArgValue(paragraph.getSectionId());
        if (!processSection(document, sectionId.getArgValue()) && !paragraph.isPageBreak()
            && !result.isPageBreak()) {
          processPageBreak(null);
        }
      }
      // A non-empty paragraph returned by the page-ref scan is processed here as a normal
      // paragraph.
      if (paragraph.isEmpty()) {
        unhandled.add(paragraph);
        return true;
      }
      processParagraph(paragraph, unhandled);
      return true;
    }
    return false;
  }

  ContentItem beginContent() {
    currentItem = new ContentItem();
    result.addContent(currentItem);
    return currentItem;
  }

  /**
   * Uses find, so the paragraph qualifies if the pattern matches anywhere in the text.
   */
  boolean isPageRef(WordParagraph paragraph) {
    String text = paragraph.getText();
    Matcher matcher = Consts.PATTERN_PAGEREF.matcher(text);
    return matcher.find();
  }

  boolean isCover(WordParagraph paragraph) {
    return paragraph.getFontSize() >= COVERFONTSIZE;
  }

  /**
   * The header item is created lazily, so headers that are all empty produce no item; currentItem
   * is cleared so body text never joins the header.
   */
  void processHeader(WordDoc document) {
    List<WordParagraph> paragraphs = document.getHeaders();
    if (paragraphs.isEmpty()) {
      return;
    }
    ContentItem item = null;
    for (WordParagraph p : paragraphs) {
      if (p.isEmpty()) {
        continue;
      }
      if (item == null) {
        item = beginContent();
        item.setCategoryName("page_header");
      }
      item.addParagraph(p);
    }
    currentItem = null;
  }

  /**
   * The paragraph may be null when the break is synthetic, as on a section change.
   */
  void processPageBreak(WordParagraph paragraph) {
    ContentItem item = beginContent();
    item.setPageBreak(true);
    item.setCategoryName("page_break");
    item.addParagraph(paragraph);
    currentItem = null;
  }

  /**
   * Returns true only for a section with non-blank settings; that section gets a page_break item
   * carrying the settings as its style.
   */
  boolean processSection(WordDoc document, int sectionId) {
    WordSection section = document.getContentSection(sectionId);
    if (section != null && StringUtils.isNotBlank(section.getSettings())) {
      result.clearPageBreak();
      ContentItem item = beginContent();
      item.setPageBreak(true);
      item.setCategoryName("page_break");
      item.setSectionStyle(section.getSettings());
      currentItem = null;
      return true;
    }
    return false;
  }

  /**
   * Gathers the buffered paragraphs, the cover paragraph and the paragraphs after it. It stops at
   * a page break (emitted and consumed, returns null), a section change (section item, returns
   * next), a bookmarked paragraph (synthetic break, returns next) or a non-empty paragraph whose
   * text matches a rule key (returns next).
   */
  WordParagraph processCover(Iterator<WordParagraph> paragraphs, WordParagraph paragraph,
      List<WordParagraph> unhandled) {
    ContentItem contentItem = beginContent();
    contentItem.setCategoryName("cover");
    if (unhandled != null) {
      for (WordParagraph p : unhandled) {
        contentItem.addParagraph(p);
      }
    }
    contentItem.addParagraph(paragraph, true);
    int currentSectionId = paragraph.getSectionId();
    while (paragraphs.hasNext()) {
      WordParagraph next = paragraphs.next();
      if (next.isPageBreak()) {
        processPageBreak(next);
        return null;
      }
      if (currentSectionId != next.getSectionId()) {
        processSection(doc, next.getSectionId());
        return next;
      }
      if (next.getBookMarks() != null && !next.getBookMarks().isEmpty()) {
        processPageBreak(null);
        return next;
      }
      if (!next.isEmpty() && !getRules(next.getText()).isEmpty()) {
        return next;
      }
      contentItem.addParagraph(next);
    }
    return null;
  }

  /**
   * Reads consecutive contents lines into categories, with levels derived from indent changes. It
   * stops at the first non-blank line that is not an entry, at a section change unless that line
   * is an entry, and at a page break followed by a non-entry line. The stopping line is returned;
   * null means the paragraphs ran out.
   */
  WordParagraph createRefs(Iterator<WordParagraph> paragraphs, WordParagraph paragraph,
      PageRefs refs) {
    int currentSectionId = paragraph.getSectionId();
    RefObject<Integer> categoryLevel = new RefObject<>(1);
    int indent = paragraph.getIndent();
    RefObject<Category> parentCateogry = new RefObject<>();
    Category preCategory = null;
    boolean loop = true;
    while (loop) {
      RefObject<Boolean> beContinue = new RefObject<>(false);
      RefObject<WordParagraph> paragraphRefObject = new RefObject<>(paragraph);
      // When the break is followed by a blank line, the loop repeats with paragraph still holding
      // the break, so handleRefBreak reads past every blank line after it.
      if (handleRefBreak(paragraphs, paragraphRefObject, beContinue)) {
        if (beContinue.getArgValue()) {
          continue;
        }
        // paragraph still holds the break here, because only the ref object was advanced to the
        // following line.
        refBreak = paragraph;
        return paragraphRefObject.getArgValue();
      }
      if (handleRefSection(paragraphRefObject, currentSectionId)) {
        return paragraphRefObject.getArgValue();
      }
      paragraph = paragraphRefObject.getArgValue();
      RefObject<Boolean> canBreak = new RefObject<>(false);
      Category category = createCategory(paragraph, canBreak);
      if (category != null) {
        refs.addCategory(category);
        processParentCategory(category, parentCateogry, preCategory, categoryLevel, indent,
            paragraph.getIndent(), refs);
        indent = paragraph.getIndent();
        preCategory = category;
      }

      // createCategory sets canBreak only for non-blank text that is not an entry; blank lines are
      // passed over.
      if (canBreak.getArgValue()) {
        return paragraph;
      }
      if (paragraphs.hasNext()) {
        paragraph = paragraphs.next();
      } else {
        break;
      }
    }
    return null;
  }
  
  boolean handleRefBreak(Iterator<WordParagraph> paragraphs, RefObject<WordParagraph> paragraphRefObject, RefObject<Boolean> beContinue) {
    WordParagraph paragraph = paragraphRefObject.getArgValue(); 
    if (!paragraph.isPageBreak()) {
      return false;
    }
    boolean canBreak = true;
    if (paragraphs.hasNext()) {
      paragraph = paragraphs.next();
      paragraphRefObject.setArgValue(paragraph);
      String text = paragraph.getText();
      if (StringUtils.isNotBlank(text)) {
        Matcher matcher = Consts.PATTERN_PAGEREF.matcher(text);
        if (matcher.find()) {
          canBreak = false;
        }
      } else {
        beContinue.setArgValue(true);
      }
    }
     return canBreak;
  }
  
  boolean handleRefSection(RefObject<WordParagraph> paragraphRefObject, int sectionId) {
    WordParagraph paragraph = paragraphRefObject.getArgValue();
    if (sectionId == paragraph.getSectionId()) {
      return false;
    }
    boolean canBreak = true;
    String text = paragraph.getText();
    if (StringUtils.isNotBlank(text)) {
      Matcher matcher = Consts.PATTERN_PAGEREF.matcher(text);
      if (matcher.find()) {
        canBreak = false;
      }

    }
    return canBreak;
  }

  Category createCategory(WordParagraph paragraph, RefObject<Boolean> canBreak) {
    String text = paragraph.getText();
    if (StringUtils.isNotBlank(text)) {
      Matcher matcher = Consts.PATTERN_PAGEREF.matcher(text);
      if (matcher.find()) {
        // Group 1 is stored as the ref mark id and group 2 as the entry text.
        String refId = matcher.group(1);
        String content = matcher.group(2);
        Category category = new Category();
        category.setRefMarkId(refId);
        category.setText(content);
        category.setParagraph(paragraph);
        return category;
      } else {
        canBreak.setArgValue(true);
      }
    }
    return null;
  }

  void processParentCategory(Category category, RefObject<Category> parentCateogry,
      Category preCategory, RefObject<Integer> refCategoryLevel, int indent, int newIndent,
      PageRefs refs) {
    // Example with indents 0, 2, 2, 0: level 1 with no parent; then 2 > 0 gives level 2 under the
    // first entry; the same indent keeps level 2 and the same parent; 0 < 2 gives level 1 with no
    // parent. A drop lowers the level by one only, however far the indent falls.
    String categoryText = category.getText().trim();
    Matcher matcherItem = Consts.PATTERN_Category_Level_2.matcher(categoryText);
    int categoryLevel = refCategoryLevel.getArgValue();
    if (matcherItem.find()) {
      categoryLevel = 2;
      // A text matching the level-2 pattern is forced to level 2, under whatever
      // refs.findParentCategory(1) returns.
      parentCateogry.setArgValue(refs.findParentCategory(categoryLevel - 1));
    } else if (newIndent > indent) {
      categoryLevel++;
      parentCateogry.setArgValue(preCategory);
    } else if (newIndent < indent && categoryLevel > 1) {
      --categoryLevel;
      if (categoryLevel == 1) {
        parentCateogry.setArgValue(null);
      } else {
        parentCateogry.setArgValue(refs.findParentCategory(categoryLevel - 1));
      }
    }

    category.setLevel(categoryLevel);
    // A parent is linked only below level 1, so a stale parent held in the ref object is ignored
    // at level 1.
    if (parentCateogry.getArgValue() != null && categoryLevel > 1) {
      category.setParent(parentCateogry.getArgValue());
    }
    refCategoryLevel.setArgValue(categoryLevel);
  }

  WordParagraph processPageref(Iterator<WordParagraph> paragraphs, WordParagraph paragraph,
      List<WordParagraph> unhandled) {
    // Creates one page_ref item per category, in list order. An entry whose parent entry already
    // has an item is placed under that item; otherwise the item goes under the preceding current
    // item when it is in the same section.
    PageRefs refs = new PageRefs();
    WordParagraph nextParagraph = createRefs(paragraphs, paragraph, refs);

    ContentItem preItem = currentItem;

    ContentItem parentItem = null;
    if (preItem != null && preItem.getSectionId() == paragraph.getSectionId()) {
      parentItem = preItem;
    }

    // The three maps are created together on first use and keep their entries for later lookups.
    if (pageRefMarkIds == null) {
      pageRefMarkIds = new HashMap<>();
      pageRefContents = new HashMap<>();
      pageRefItems = new HashMap<>();
    }

    for (Category category : refs.getCategories()) {
      ContentItem contentItem = beginContent();
      contentItem.setCategoryName("page_ref");
      contentItem.setParentContentItem(parentItem);
      // Buffered paragraphs go only to the first entry's item, since the list is cleared after the
      // first pass.
      if (unhandled != null) {
        for (WordParagraph p : unhandled) {
          contentItem.addParagraph(p);
        }
        unhandled.clear();
      }

      contentItem.addParagraph(category.getParagraph(), true);
      contentItem.setText(category.getText());
      contentItem.setFullText(category.getParagraph().getText());
      if (category.getParent() != null) {
        String parentRefMarkId = category.getParent().getRefMarkId();
        pageRefMarkIds.put(category.getRefMarkId(), parentRefMarkId);
        ContentItem categoryParentItem = pageRefItems.get(parentRefMarkId);
        if (categoryParentItem != null) {
          contentItem.setParentContentItem(categoryParentItem);
        }
      } else {
        pageRefMarkIds.put(category.getRefMarkId(), null);
      }

      pageRefItems.put(category.getRefMarkId(), contentItem);
    }

    return nextParagraph;
  }

  /**
   * Uses currentItem, or else the most recent result item that is not a page break, which may be a
   * header, cover or page_ref item.
   */
  private ContentItem getPreItem() {

    ContentItem preItem = currentItem;
    if (preItem == null) {
      if (!result.getContents().isEmpty()) {
        for (int i = result.getContents().size() - 1; i >= 0; i--) {
          ContentItem item = result.getContents().get(i);
          if (!item.isPageBreak()) {
            preItem = item;
            break;
          }
        }
      }
    }
    return preItem;
  }
  
  private void processUnhandeled(ContentItem contentItem, List<WordParagraph> unhandled) {
    if (unhandled != null) {
      for (WordParagraph p : unhandled) {
        contentItem.addParagraph(p);
      }
      unhandled.clear();
    }
  }
  
  /**
   * The trimmed text may switch the active rule set before the decision. When
   * convertContentParagraph keeps the paragraph in the current item, currentItem is non-null,
   * because a null currentItem always forces a new item.
   */
  void processParagraph(WordParagraph paragraph, List<WordParagraph> unhandled) {
    ContentItem preItem = getPreItem();

    String text = paragraph.getText();
    if (text != null ) {
      text = text.trim();
    }
    
    resetRules(text);
    
    ParagraphConvertResult convertResult = convertContentParagraph(preItem, text);
    if (convertResult.createNewItem) {
      ContentItem contentItem = beginContent();
      processUnhandeled(contentItem, unhandled);
      contentItem.addParagraph(paragraph, true);
      if (convertResult.code != null) {
        contentItem.setCode(convertResult.code);
      }
      if (convertResult.parentItem != null) {
        contentItem.setParentContentItem(convertResult.parentItem);
      }

      // A non-null bookmark means processPageref has run, and that call created pageRefItems along
      // with pageRefMarkIds.
      String bookMark = getBookMarkIdInPageRef(paragraph);
      if (bookMark != null) {
        ContentItem pageRefItem = pageRefItems.get(bookMark);
        if (pageRefItem != null) {
          pageRefItem.setRefId(contentItem.getId());
          contentItem.setTitle(pageRefItem.getText());
        }
      }

    } else {
      processUnhandeled(currentItem, unhandled);
      currentItem.addParagraph(paragraph);
    }
  }

  ParagraphConvertResult convertContentParagraph(ContentItem preItem, String paragraphText) {
    ParagraphConvertResult convertResult = new ParagraphConvertResult();
    List<Pattern> rule = currentRules;
    // Without a current item or any earlier item, a new item is always started, even when no rule
    // matches.
    if (preItem == null || currentItem == null) {
      convertResult.createNewItem = true;
    }
    // With no active rules, the result has no parent and no code.
    if (rule == null || rule.isEmpty()) {
      return convertResult;
    }
    int ruleLen = rule.size();
    boolean newByRule = false;
    // The first matching pattern in list order wins, and its index becomes the level.
    for (int i = 0; i < ruleLen; i++) {
      Pattern rulePattern = rule.get(i);
      Matcher matcher = rulePattern.matcher(paragraphText);
      if (matcher.find()) {
        convertResult.createNewItem = true;
        newByRule = true;
        setConvertResultWithNewRule(convertResult, i, matcher.group(0), preItem, i == ruleLen - 1);
        break;
      }
    }
    // A paragraph that starts a new item only because currentItem was cleared becomes a child of
    // the earlier item.
    if (!newByRule && currentItem == null && preItem != null) {
      convertResult.parentItem = preItem;
    }
    return convertResult;
  }

  void setConvertResultWithNewRule(ParagraphConvertResult convertResult, int level, String code,
      ContentItem preItem, boolean isLast) {
    // Only the last pattern uses its matched code to refine the level. With three patterns, a last
    // match of "2.1.3" gives getCodeLevel 3 and level 2 + 3 - 1 = 4.
    if (isLast && code != null ) {
      convertResult.code = code;
      int codeLevel = getCodeLevel(code);
      level = level + codeLevel - 1;
    }
    if (preItem != null) {
      convertResult.parentItem = findParentItem(preItem, level);
    }
  }

  /**
   * An empty lookup leaves the previous rules active, so one rule set governs every paragraph
   * until another key matches.
   */
  void resetRules(String text) {
    List<Pattern> rule = getRules(text);
    if (rule == null || rule.isEmpty()) {
      return;
    }
    currentRules = rule;
  }
  
  List<Pattern> getRules(String text) {
    if (rules != null && text != null) {
      // Keys are checked in HashMap order, so when several keys match, which set wins does not
      // follow list order. The winning rule strings are compiled again on each call.
      for (Map.Entry<String, AttachDissectRules> kv : rules.entrySet()) {
        String key = kv.getKey();
        Pattern pattern = this.ruleKeyPatterns.get(key);
        if (pattern != null && pattern.matcher(text).find()) {
          return CollectionUtil.select(rules.get(key).getRules(), RuleAnalyze::compileRule);
        }
      }
      return new ArrayList<>();
    }
    return new ArrayList<>();
  }

  /**
   * Returns the paragraph's first bookmark that is a known contents ref mark id, or null.
   */
  String getBookMarkIdInPageRef(WordParagraph paragraph) {
    if (paragraph.getBookMarks() != null && pageRefMarkIds != null && pageRefMarkIds.size() > 0) {
      for (String bookMark : paragraph.getBookMarks()) {
        if (pageRefMarkIds.containsKey(bookMark)) {
          return bookMark;
        }
      }
    }
    return null;
  }

  /**
   * Rules that share the same text overwrite each other, so the last one in the list is kept.
   */
  static Map<String, AttachDissectRules> convertRules(List<AttachDissectRules> rules) {
    Map<String, AttachDissectRules> convertResult = new HashMap<>();
    for (AttachDissectRules rule : rules) {
      convertResult.put(rule.getText(), rule);
    }
    return convertResult;
  }

  /**
   * Keeps only String elements and drops every other element.
   */
  static List<String> convertJsonToArray(JSONArray array) {
    final List<String> list = new LinkedList<>();
    array.forEach(item -> {
      if (item instanceof String) {
        list.add(item.toString());
      }
    });
    return list;
  }

  /**
   * Level 0 means top level, so no parent. Otherwise it walks up from preItem through its parents
   * to the first item whose level equals the requested one, or returns null.
   */
  static ContentItem findParentItem(ContentItem preItem, int level) {
    if (level == 0) {
      return null;
    }
    ContentItem parent = preItem;
    while (parent != null) {
      if (parent.getLevel() == level) {
        return parent;
      }
      parent = parent.getParentContentItem();
    }
    return null;
  }

  /**
   * Counts the dot-separated parts, for example "3.2" and "3.2." both give 2, while blank text
   * gives 0.
   */
  static int getCodeLevel(String code) {
    if (StringUtils.isNotBlank(code)) {
      String codes = code;
      if (!codes.endsWith(".")) {
        codes += ".";
      }
      return codes.split("\\.").length;
    }
    return 0;
  }
  
  /**
   * A malformed rule string makes Pattern.compile throw PatternSyntaxException.
   */
  static Pattern compileRule(String rule) {
    return Pattern.compile(rule);
  }
}
