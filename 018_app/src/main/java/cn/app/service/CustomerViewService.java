package cn.app.service;

import cn.app.repository.CustomerViewRepository;
import cn.fenrovex.agp.repository.core.BaseViewReposiotry;
import cn.fenrovex.agp.service.core.BaseViewService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The page service of the customer page.
 */
@Service
public class CustomerViewService extends BaseViewService {
    @Autowired
    CustomerViewRepository repository;

    @Override
    public BaseViewReposiotry getViewReposiotry() {
        return repository;
    }
}
