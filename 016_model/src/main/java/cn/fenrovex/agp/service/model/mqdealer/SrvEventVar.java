/*
 * Maps one row of the SRV_EVENTVAR table as a JPA entity: a variable tied to an event, with its
 * name, display name, numeric type and remark. varId is the primary key and no generation strategy
 * is declared, so it must be set before persisting.
 */
package cn.fenrovex.agp.service.model.mqdealer;

import cn.fenrovex.agp.platform.core.data.StructalEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "SRV_EVENTVAR")
public class SrvEventVar extends StructalEntity {

    private static final long serialVersionUID = 1L;

    /**
     * The identifier is a caller-assigned String; two instances with the same varId map to the
     * same row.
     */
    @Id
    private String varId;

    private String setviceId;

    private String enentId;

    private String varName;

    private String varDispName;

    /**
     * The field name differs from the column, so the mapping pins it to VARTYPE; renaming the
     * field leaves the column unchanged.
     */
    @Column(name = "VARTYPE")
    private Integer varTypes;

    private String varRem;

    public String getVarId() {
        return this.varId;
    }

    public String getSetviceId() {
        return this.setviceId;
    }

    public String getEnentId() {
        return this.enentId;
    }

    public String getVarName() {
        return this.varName;
    }

    public String getVarDispName() {
        return this.varDispName;
    }

    public Integer getVarTypes() {
        return this.varTypes;
    }

    public String getVarRem() {
        return this.varRem;
    }

    public void setVarId(String varId) {
        this.varId = varId;
    }

    public void setSetviceId(String setviceId) {
        this.setviceId = setviceId;
    }

    public void setEnentId(String enentId) {
        this.enentId = enentId;
    }

    public void setVarName(String varName) {
        this.varName = varName;
    }

    public void setVarDispName(String varDispName) {
        this.varDispName = varDispName;
    }

    public void setVarTypes(Integer varTypes) {
        this.varTypes = varTypes;
    }

    public void setVarRem(String varRem) {
        this.varRem = varRem;
    }
}
