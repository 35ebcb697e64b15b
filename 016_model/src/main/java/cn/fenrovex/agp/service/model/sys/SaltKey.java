/*
 * Holds machine and hardcode strings plus memsize and cpu ints as a plain mutable bean; the ints
 * read 0 and the strings null until set.
 */
package cn.fenrovex.agp.service.model.sys;

public class SaltKey {
    private String machine;
    private String         hardcode;
    private int            memsize;
    private int            cpu;

    public String getMachine() {
        return machine;
    }

    public String getHardcode() {
        return hardcode;
    }

    public int getMemsize() {
        return memsize;
    }

    public int getCpu() {
        return cpu;
    }

    public void setMachine(String machine) {
        this.machine = machine;
    }

    public void setHardcode(String hardcode) {
        this.hardcode = hardcode;
    }

    public void setMemsize(int memsize) {
        this.memsize = memsize;
    }

    public void setCpu(int cpu) {
        this.cpu = cpu;
    }
}
