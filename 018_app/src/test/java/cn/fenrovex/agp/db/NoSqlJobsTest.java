package cn.fenrovex.agp.db;

import static cn.fenrovex.agp.db.SqlServiceTest.row;
import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.fenrovex.agp.service.core.DBService;
import cn.fenrovex.agp.service.model.nosql.Aggregation;
import cn.fenrovex.agp.service.model.nosql.INoSqlCreater;
import cn.fenrovex.agp.service.model.nosql.Query;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.mongodb.core.aggregation.GroupOperation;

/**
 * The Mongo databases of the settings (MongoStandInSettings: MongoDb and MongoDb2 on the in-process
 * stand-in) through DBService: SQL through IDB and NoSqlDbQuery, and the NoSQL service.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class NoSqlJobsTest {

    @Autowired
    DBService dbService;

    // mutable: the id the database gives is put into the row
    private static Map<String, Object> order(int no, int amount) {
        return new HashMap<>(Map.of("NO", no, "AMOUNT", amount));
    }

    private List<Object> ids(String db, String sql, Map<String, Object> params) {
        return dbService.getSqlService().selectMaps(db, sql + " order by ID", params).stream().map(r -> r.get("ID")).toList();
    }

    @Test
    void sqlThroughIdb() {
        DBService.SqlService sql = dbService.getSqlService();
        assertEquals(1, sql.insert("MongoDb", row("C1", "Alpha", 1), "Customer"));
        sql.insert("MongoDb", row("C2", "Beta", 2), "Customer");
        sql.insert("MongoDb", row("C3", "Gamma", 3), "Customer");

        assertEquals(List.of("C1", "C2", "C3"), ids("MongoDb", "select ID, NAME from Customer", null));
        assertEquals(List.of("C2"), ids("MongoDb", "select ID from Customer where GRADE = :g", Map.of("g", 2)));
        assertEquals(List.of("C2", "C3"), ids("MongoDb", "select ID from Customer where GRADE >= 2", null));
        assertEquals(List.of("C1", "C2"), ids("MongoDb", "select ID from Customer where GRADE between 1 and 2", null));
        assertEquals(List.of("C1"), ids("MongoDb", "select ID, (case GRADE when 1 then 'one' end) as G from Customer where GRADE = 1", null));
        assertEquals(List.of("C1", "C3"), ids("MongoDb", "select ID from Customer where ID in ('C1', :id)", Map.of("id", "C3")));
        assertEquals(List.of("C1", "C3"), ids("MongoDb", "select ID from Customer where NAME like '%a' and (GRADE < 2 or GRADE > 2)", null));
        // a database of its own: the rows of MongoDb are not there, and MongoDb still answers its own
        assertEquals(List.of(), ids("MongoDb2", "select ID from Customer", null));
        assertEquals(List.of("C1"), ids("MongoDb", "select ID from Customer where NAME like :p", Map.of("p", "A_pha")));
        assertEquals(List.of("C3", "C2"), dbService.getSqlService().selectMaps("MongoDb",
            "select ID from Customer where GRADE > 1 order by GRADE desc", null).stream().map(r -> r.get("ID")).toList());

        assertEquals(1, sql.executeUpdate("MongoDb", "update Customer set NAME = :n, GRADE = 9 where ID = :id", Map.of("n", "Beta2", "id", "C2")));
        Map<String, Object> c2 = sql.selectMapOne("MongoDb", "select * from Customer where GRADE = 9", null);
        assertEquals("Beta2", c2.get("name"));
        assertEquals(1, sql.update("MongoDb", row("C1", "Alpha2", 1), "Customer"));
        assertEquals("Alpha2", sql.selectMapOne("MongoDb", "select * from Customer where ID = 'C1'", null).get("name"));
        // as in SQL: an update that matches nothing writes nothing, and one that matches several updates them all
        assertEquals(0, sql.executeUpdate("MongoDb", "update Customer set GRADE = 5 where ID = 'C9'", null));
        assertEquals(List.of(), ids("MongoDb", "select ID from Customer where GRADE = 5", null));
        assertEquals(2, sql.executeUpdate("MongoDb", "update Customer set TAG = 'x' where GRADE < 5", null));

        sql.insert("MongoDb", row("C4", null, 3), "Customer");
        assertEquals(List.of("C1", "C2", "C3"), ids("MongoDb", "select ID from Customer where NAME is not null", null));
        assertEquals(List.of("C1", "C2"), ids("MongoDb", "select ID from Customer where ID = 'C1' or GRADE = 9 or NAME = 'X'", null));
        assertEquals(List.of("C1", "C3"), ids("MongoDb", "select ID from Customer where ID = 'C1' or GRADE = 3 and NAME like 'G%'", null));
        sql.insert("MongoDb", new HashMap<>(Map.of("CUST", "C3", "AMOUNT", 150)), "Ord");
        assertEquals(List.of("C3"), ids("MongoDb", "select ID from Customer where ID in (select CUST from Ord where AMOUNT > 100)", null));
        assertEquals(List.of("C3"), ids("MongoDb", "select ID from Customer where ID in (select CUST from Ord)", null));
        INoSqlCreater c = dbService.getNoSqlService().getNoSqlCreater("MongoDb");
        Aggregation byGrade = c.newAggregation(c.aggregationCreater().group("GRADE").<GroupOperation>getBase().count().as("N"));
        assertEquals(Set.of("1:1", "3:2", "9:1"), dbService.getNoSqlService().aggregate("MongoDb", byGrade, "Customer", Map.class)
            .getMappedResults().stream().map(r -> r.get("_id") + ":" + r.get("N")).collect(Collectors.toSet()));
    }

    @Test
    void countUpdateDeleteThroughTheNoSqlService() {
        DBService.NoSqlService nosql = dbService.getNoSqlService();
        INoSqlCreater c = nosql.getNoSqlCreater("MongoDb");
        nosql.insert("MongoDb", List.of(order(1, 50), order(2, 150), order(3, 300)), "CustOrder");
        Query big = c.newQuery(c.newCriteria("AMOUNT").gte(100));
        assertEquals(2, nosql.count("MongoDb", big, Map.class, "CustOrder"));

        assertEquals(2, nosql.updateMulti("MongoDb", big, c.newUpdate().inc("AMOUNT", 1), Map.class, "CustOrder").getModifiedCount());
        assertEquals(301, ((Number) nosql.findOne("MongoDb", c.newQuery(c.newCriteria("NO").is(3)), Map.class, "CustOrder").get("AMOUNT")).intValue());

        assertEquals(1, nosql.remove("MongoDb", c.newQuery(c.newCriteria("NO").in(1, 9)), Map.class, "CustOrder").getDeletedCount());
        assertEquals(2, nosql.count("MongoDb", c.newQuery(), Map.class, "CustOrder"));
    }
}
