/*
 * Pairs one text value with a list of rule strings, used as an element of
 * AttachDissectArgument.rules.
 */
package cn.fenrovex.agp.service.model.doc;

import java.util.List;

public class AttachDissectRules {
	private String text;
	private List<String> rules;
	
	public String getText() {
		return text;
	}
	public List<String> getRules() {
		return rules;
	}
	public void setText(String text) {
		this.text = text;
	}
	public void setRules(List<String> rules) {
		this.rules = rules;
	}
}
