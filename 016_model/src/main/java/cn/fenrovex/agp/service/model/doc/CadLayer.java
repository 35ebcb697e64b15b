/*
 * Holds one drawing layer: its name, a colour stored as an int array, and the blocks and entities
 * assigned to it.
 */
package cn.fenrovex.agp.service.model.doc;

import java.util.ArrayList;
import java.util.List;

public class CadLayer {

    private String name;

    private int[] color;

    /**
     * Both lists start empty, so a new layer can be filled through the getters without calling a
     * setter, and setBlocks or setEntities replaces the list reference itself.
     */
    private List<CadBlock> blocks = new ArrayList<>();

    private List<CadEntity> entities = new ArrayList<>();

    public String getName() {
        return name;
    }

    public int[] getColor() {
        return color;
    }

    public List<CadBlock> getBlocks() {
        return blocks;
    }

    public List<CadEntity> getEntities() {
        return entities;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setColor(int[] color) {
        this.color = color;
    }

    public void setBlocks(List<CadBlock> blocks) {
        this.blocks = blocks;
    }

    public void setEntities(List<CadEntity> entities) {
        this.entities = entities;
    }
}
