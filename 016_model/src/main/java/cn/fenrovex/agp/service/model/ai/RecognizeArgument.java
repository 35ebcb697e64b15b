/*
 * Recognition input holding an int type, a text content and raw audio bytes; type defaults to 0,
 * the others to null.
 */
package cn.fenrovex.agp.service.model.ai;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;

public class RecognizeArgument extends PropertyEntity {

    private static final long serialVersionUID = 1L;

    private int type;

    private String content;

    /**
     * The setter and getter keep the caller's array reference, so later edits to that array show
     * through here.
     */
    private byte[] audioData;

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public byte[] getAudioData() {
        return audioData;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setAudioData(byte[] audioData) {
        this.audioData = audioData;
    }
}
