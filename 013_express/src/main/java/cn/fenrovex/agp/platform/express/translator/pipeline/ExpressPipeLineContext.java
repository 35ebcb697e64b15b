/*
 * Holds one expression's raw text, its parsed root node and an ordered list of pipeline stages,
 * and runs those stages over itself. Setting the raw text also reads any option block in it and
 * hands each entry to setValueFromOptions. Callers set the text and root, add stages, then call
 * runPipeLine. reset clears the text and root but keeps the stages.
 */
package cn.fenrovex.agp.platform.express.translator.pipeline;

import cn.fenrovex.agp.platform.express.ExpressNode;
import cn.fenrovex.agp.platform.express.Utils.StringUtils;
import cn.fenrovex.agp.platform.express.translator.ExpressTranslatorContext;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressPipeLineContext extends ExpressTranslatorContext {
    private static final Pattern MULTI_LINE= Pattern.compile("\\/\\*STARTOPTIONS *([^ ].*[^ ]) *ENDOPTIONS\\*\\/",Pattern.MULTILINE | Pattern.DOTALL);
    private String rawString;
    private ExpressNode root;
    private List<ExpressPipeLine> pipeLines = new ArrayList<>();

    /**
     * 根据表达式的配置项初始化参数
     * <pre>
     *     /*STARTOPTIONS  constIdentifierNotTransSignWithDot=true; Identifier_FUNTIONAL_JS=Identifier_FUNTIONAL; trueExpression=1=1;  falseExpression=1=2;  null_eq_null_false=true;  isnull_udf=UDF_ISNULL; UDF_NVL=NVL; UDF_DNVL=DNVL; Identifier_FUNTIONAL_UDF_DNVL=UDF_DNVL;  Identifier_FUNTIONAL_UDF_NVL__SF=UDF_NVL__SF; default_page_size=3 ENDOPTIONS*\/ 1 + 1
     * </pre>
     * @param options
     */
    protected void initFromOptions(String options) {
        if(options == null || options.isEmpty()) return;
        final Matcher matcher = MULTI_LINE.matcher(options);
        // Only the first options block is read.
        if (matcher.find()) {
            String result = matcher.group(1);
            for(String s:result.split(";")){
                if(StringUtils.isEmptyOrBlank(s))continue;
                // Splits at the first '=', so 'trueExpression=1=1' gives key 'trueexpression' and
                // value '1=1'. A part without '=' gets a null value.
                int pos = s.indexOf("=");
                String key = pos>= 0 ? s.substring(0,pos) : s;
                String value = pos>= 0 ? s.substring(pos+1): null;
                if(StringUtils.isEmptyOrBlank(key))continue;
                // Keys are lower-cased and trimmed, while values are passed on as written.
                setValueFromOptions(key.toLowerCase().trim(), value);
            }
        }
    }

    public void reset(){
        rawString= null;
        root= null;
    }

    public String getRawString() {
        return rawString;
    }

    public void setRawString(String rawString) {
        this.rawString = rawString;
        this.initFromOptions(rawString);
    }

    public ExpressNode getRoot() {
        return root;
    }

    public void setRoot(ExpressNode root) {
        this.root = root;
    }

    public void addPipeLine(ExpressPipeLine pipeLine){
        if(pipeLine==null)return;
        pipeLines.add(pipeLine);
    }

    /**
     * Stages run in the order they were added. Each stage checks the root and the forbid flag
     * itself, so a stage that drops the root or sets the flag makes the later stages skip.
     */
    public void runPipeLine(){
        for(ExpressPipeLine pipeLine : pipeLines){
            pipeLine.invoke(this);
        }
    }
}
