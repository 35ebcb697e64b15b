package cn.fenrovex.agp.platform.express.statement.insert;

/**
 * MySQL priority word after INSERT.
 */
public enum InsertModifierPriority {
    /**
     * LOW_PRIORITY and HIGH_PRIORITY match the MySQL keywords, underscore included.
     */
    LOW_PRIORITY,
    DELAYED,
    HIGH_PRIORITY,
    IGNORE
}
