/*
 * Holds a Word file's summary properties in four String fields, each with a getter and setter that
 * do no checks, so any field stays null until it is set.
 */
package cn.fenrovex.agp.module.doc.office.util.word.model;

/**
 * The summary properties of a Word file: author, title, keywords and description (comments).
 */
public class WordDocSummaryInfo {
    /**
     * The fields have no access modifier, so code in the same package can read and write them
     * directly without the accessors.
     */
    String author;
    String title;
    String keyWords;
    String description;

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getKeyWords() {
        return keyWords;
    }

    public void setKeyWords(String keyWords) {
        this.keyWords = keyWords;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
