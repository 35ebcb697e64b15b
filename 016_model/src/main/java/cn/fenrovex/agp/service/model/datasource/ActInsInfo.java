/*
 * Carries a type, a name and an async flag. It is built either through the package-private
 * constructor or, from other packages, through the fluent ActInsInfoBuilder; setters allow later
 * changes.
 */
package cn.fenrovex.agp.service.model.datasource;

public class ActInsInfo {
    private String type;
    private String name;
    private boolean async;

    ActInsInfo(String type, String name, boolean async) {
        this.type = type;
        this.name = name;
        this.async = async;
    }

    public static ActInsInfoBuilder builder() {
        return new ActInsInfoBuilder();
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public boolean isAsync() {
        return async;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAsync(boolean async) {
        this.async = async;
    }

    /**
     * Each builder method stores its value and returns the same builder so calls chain. A value
     * never set stays null or false in the built object. build can be called again and again, each
     * call making a new ActInsInfo from the current values.
     */
    public static class ActInsInfoBuilder {
        private String type;
        private String name;
        private boolean async;

        ActInsInfoBuilder() {
        }

        public ActInsInfoBuilder type(String type) {
            this.type = type;
            return this;
        }

        public ActInsInfoBuilder name(String name) {
            this.name = name;
            return this;
        }

        public ActInsInfoBuilder async(boolean async) {
            this.async = async;
            return this;
        }

        public ActInsInfo build() {
            return new ActInsInfo(this.type, this.name, this.async);
        }

        /**
         * Describes the builder's pending values, not a built ActInsInfo.
         */
        @Override
        public String toString() {
            return "ActInsInfo.ActInsInfoBuilder(type=" + this.type + ", name=" + this.name + ", async=" + this.async + ")";
        }
    }
}
