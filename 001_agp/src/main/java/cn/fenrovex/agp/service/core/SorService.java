/*
 * Declares a resolver for OTDR trace files with the "sor" extension. Each query reads a different
 * view of the data, image, batch, general info or detail, from a SorFecthArgument.
 */
package cn.fenrovex.agp.service.core;

import cn.fenrovex.agp.platform.core.data.MobileBoolean;
import cn.fenrovex.agp.service.model.sor.SorAddArgument;
import cn.fenrovex.agp.service.model.sor.SorFecthArgument;
import cn.fenrovex.agp.service.model.sor.SorInfoResult;

public interface SorService extends FileResolver<SorAddArgument> {

   Object  findOtdrImageData(SorFecthArgument arg); //查询SOR文件中的差值图片数据；
    Object  findOtdrImageDataBatchList(SorFecthArgument arg);
    SorInfoResult findOtdrGeneralInfo(SorFecthArgument arg);
    Object findOtdrDetailDataAllList(SorFecthArgument arg);
    @Override
    default String  getResolveExtName(){
        return "sor";
    }
    @Override
    MobileBoolean resolveFile(Object filedata) throws Exception;
    @Override
    default MobileBoolean resolveFile(SorAddArgument fileArgument) throws Exception {return new MobileBoolean(true);}
    @Override
    default SorAddArgument createResolveArgument() {
        return new SorAddArgument();
    }
}
