/*
 * Holds one outgoing e-mail as three strings, read and written through plain accessors.
 */
package cn.fenrovex.agp.service.model.email;

/**
 * An e-mail to send: receivers (comma separated), subject and content.
 */
public class EmailArgument {
	/**
	 * These fields are package-private, so other classes in this package can reach them without
	 * the getters.
	 */
	String mails;
	String subject;
	String content;

	public String getMails() {
		return mails;
	}

	public String getSubject() {
		return subject;
	}

	public String getContent() {
		return content;
	}

	public void setMails(String mails) {
		this.mails = mails;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
