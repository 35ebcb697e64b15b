package cn.fenrovex.agp.service.model.datatemplate;

/**
 * Result of an import by data template.
 */
public class ImportTemplateResult {
}
