/*
 * Ordered collection of Category objects with lookups by level, by text under a given parent, and
 * by reference mark id.
 */
package cn.fenrovex.agp.module.doc.office.util.word.analysis;

import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;

import java.util.LinkedList;
import java.util.List;

public class PageRefs {
    List<Category> categories;

    public PageRefs() {
        categories= new LinkedList<>();
    }

    public void addCategory(Category category) {
        categories.add(category);
    }

    /**
     * Scans from the most recently added category backwards and returns the latest one at exactly
     * the given level, or null if there is none.
     */
    public Category findParentCategory(int level) {
        for (int i = categories.size() - 1; i >= 0; i--) {
            Category category= categories.get(i);
            if (category.level == level) {
                return category;
            }
        }
        return null;
    }

    /**
     * Matches on equal text. When a parent is given, the match must also carry that parent's id,
     * so root categories never match. Blank text returns null.
     */
    public Category findCategory(String text, Category parentCategory) {
        if (StringUtils.isBlank(text)) {
            return null;
        }
        return CollectionUtil.findOne(categories,c -> {
            if (text.equals(c.getText())) {
                if (parentCategory == null) {
                return true;
            }
                if (c.getParentId() != null &&
                        c.getParentId().equals(parentCategory.getId())) {
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * Matches on refMarkId; a blank id returns null.
     */
    public Category findCategory(String refId) {
        if (StringUtils.isBlank(refId)) {
            return null;
        }
        return CollectionUtil.findOne(categories,c -> {
            return refId.equals(c.getRefMarkId());
        });
    }

    public List<Category> getCategories() {
        return categories;
    }
}
