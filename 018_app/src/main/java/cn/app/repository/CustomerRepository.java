package cn.app.repository;

import cn.app.model.Customer;
import cn.fenrovex.agp.repository.core.AbstractEntityRepository;

import org.springframework.stereotype.Repository;

/**
 * Customer rows through the platform's entity repository.
 */
@Repository
public class CustomerRepository extends AbstractEntityRepository {

    /**
     * The entity class the base repository reads and writes customer rows as.
     */
    @Override
    public Class getEntityClass() {
        return Customer.class;
    }
}
