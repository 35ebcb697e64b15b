package cn.app.controller;

import cn.app.service.CustomerViewService;
import cn.fenrovex.agp.service.model.datasource.DataSourceLoadArg;
import cn.fenrovex.agp.service.model.datasource.DataSourceSaveArg;
import cn.fenrovex.agp.service.model.datasource.ResTag;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * The customer page of the example app: its data sources load and save through {@link #service}.
 */
@Controller
@ResTag(resid = "customer")
@RequestMapping("api/app/customer")
public class CustomerController {
    @Autowired
    CustomerViewService service;

    /**
     * Takes the argument from the posted JSON body. The result is written back as the response
     * body, not resolved as a view.
     */
    @RequestMapping("loadDataSource")
    @ResponseBody
    public Object loadDataSource(@RequestBody DataSourceLoadArg arg) {
        return service.loadDataSource(arg);
    }

    /**
     * Saves go through the same page service, whose policies cover custorder rows.
     */
    @RequestMapping("saveDataSource")
    @ResponseBody
    public Object saveDataSource(@RequestBody DataSourceSaveArg arg) {
        return service.saveDataSource(arg);
    }
}
