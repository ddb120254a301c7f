package app.db.schema;

import com.ralnodex.railapps.model.db.TrainDatabase_Impl;

import d.v.h_2;
import d.v.m.d_2;
import d.x.a.b;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Creates the train database tables and checks an opened database against the expected schema.
 */
public class TrainDatabaseSchema extends h_2.a {

    public final TrainDatabase_Impl database;

    public TrainDatabaseSchema(TrainDatabase_Impl database, int varNumber) {
        super(varNumber);
        this.database = database;
    }

    /**
     * Every table and index is created with IF NOT EXISTS, so running this on a database that
     * already holds some of them leaves those untouched and adds only the missing ones.
     * route_table names station_table and train_table as foreign-key targets before either exists.
     * SQLite accepts such forward references in CREATE TABLE, so the order of these statements
     * does not matter. The column lists here must stay identical to the expected descriptions
     * built in b, or a freshly created database would fail its own check. The last statement
     * writes one fixed row with id 42. OR REPLACE overwrites that row on a repeat run instead of
     * failing on the primary key, so the table keeps a single row for that id.
     */
    @Override
    public void a(b _db) {
        ((d.x.a.f.a) _db).b.execSQL("CREATE TABLE IF NOT EXISTS `db_information` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `dbdate` TEXT, `dbver` INTEGER)");
        ((d.x.a.f.a) _db).b.execSQL("CREATE TABLE IF NOT EXISTS `fare_charges_table` (`charge` TEXT NOT NULL, `reservation_charge` INTEGER, `sf_charge` INTEGER, `service_tax` INTEGER, `tatkal_min` INTEGER, `tatkal_max` INTEGER, PRIMARY KEY(`charge`))");
        ((d.x.a.f.a) _db).b.execSQL("CREATE TABLE IF NOT EXISTS `fares_table` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `range1` INTEGER, `range2` INTEGER, `type1_GN` INTEGER, `type1_FC` INTEGER, `type2_2S` INTEGER, `type2_SL` INTEGER, `type2_FC` INTEGER, `type3_2S` INTEGER, `type3_SL` INTEGER, `type3_FC` INTEGER, `type3_CC` INTEGER, `type3_3A` INTEGER, `type3_2A_Lean` INTEGER, `type3_2A_Peak` INTEGER, `type3_3E` INTEGER, `type3_1A_Lean` INTEGER, `type3_1A_Peak` INTEGER, `type5_CC` INTEGER, `type5_3A` INTEGER, `type6_3A` INTEGER, `type6_2A` INTEGER, `type6_1A` INTEGER, `type7_CC` INTEGER, `type7_1A` INTEGER, `type8_2S` INTEGER, `type8_CC` INTEGER, `type9_non_youth` INTEGER, `type9_youth` INTEGER)");
        ((d.x.a.f.a) _db).b.execSQL("CREATE TABLE IF NOT EXISTS `route_table` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `trainId` INTEGER, `stationId` INTEGER, `arrival` TEXT, `datePlus` INTEGER, `halt` INTEGER, `dist` TEXT, `platform` TEXT, `nextintrmd` TEXT, FOREIGN KEY(`stationId`) REFERENCES `station_table`(`_id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`trainId`) REFERENCES `train_table`(`_id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        ((d.x.a.f.a) _db).b.execSQL("CREATE INDEX IF NOT EXISTS `index_route_table_trainId` ON `route_table` (`trainId`)");
        ((d.x.a.f.a) _db).b.execSQL("CREATE INDEX IF NOT EXISTS `index_route_table_stationId` ON `route_table` (`stationId`)");
        ((d.x.a.f.a) _db).b.execSQL("CREATE TABLE IF NOT EXISTS `station_table` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `stationCode` TEXT, `stationName` TEXT, `lng` REAL, `lat` REAL, `sname_hi` TEXT, `sname_kn` TEXT, `sname_ta` TEXT, `sname_bn` TEXT, `sname_mr` TEXT, `sname_ml` TEXT, `sname_te` TEXT)");
        ((d.x.a.f.a) _db).b.execSQL("CREATE TABLE IF NOT EXISTS `train_table` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `trainNO` TEXT, `trainName` TEXT, `tname_hi` TEXT, `tname_kn` TEXT, `tname_ta` TEXT, `tname_bn` TEXT, `tname_mr` TEXT, `tname_ml` TEXT, `tname_te` TEXT, `trtype` INTEGER, `trclasses` TEXT, `sun` INTEGER, `mon` INTEGER, `tue` INTEGER, `wed` INTEGER, `thu` INTEGER, `fri` INTEGER, `sat` INTEGER, `coaches` TEXT, `reversals` TEXT)");
        ((d.x.a.f.a) _db).b.execSQL("CREATE TABLE IF NOT EXISTS `trtypes_table` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `trtype` TEXT, `final_type` TEXT, `UNRESERVED` TEXT)");
        ((d.x.a.f.a) _db).b.execSQL(
                "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,"
                        + "identity_hash TEXT)");
        ((d.x.a.f.a) _db).b.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash)"
                + " VALUES(42, 'ffb6ed2b56ae16024036941a237c77ff')");

    }

    /**
     * Checks the seven tables in a fixed order and returns on the first one whose expected
     * description differs from the one found. A failure report therefore names only that table,
     * even if later tables also differ. The message carries both the expected and found
     * descriptions, together with the table name and its entity class name.
     */
    @Override
    public h_2.b b(b _db) {

        // Each entry must agree with the CREATE statement in a by column name and declared type.
        // Only _id is declared NOT NULL PRIMARY KEY, and only its entry has true and 1 in the
        // third and fourth places. The map capacity is an initial size only and does not limit the
        // number of entries.
        final HashMap<String, d_2.a> _columnsDbInformation = new HashMap<String, d_2.a>(3);
        _columnsDbInformation.put("_id", new d_2.a("_id", "INTEGER", true, 1, null, 1));
        _columnsDbInformation.put("dbdate", new d_2.a("dbdate", "TEXT", false, 0, null, 1));
        _columnsDbInformation.put("dbver", new d_2.a("dbver", "INTEGER", false, 0, null, 1));
        // Empty sets mean this table is expected to have no foreign keys and no indices. Adding
        // either in a requires adding the matching entry here too.
        final HashSet<d_2.b> _foreignKeysDbInformation = new HashSet<d_2.b>(0);
        final HashSet<d_2.d_3> _indicesDbInformation = new HashSet<d_2.d_3>(0);
        final d_2 _infoDbInformation = new d_2("db_information", _columnsDbInformation, _foreignKeysDbInformation, _indicesDbInformation);
        final d_2 _existingDbInformation = d_2.a(_db, "db_information");
        if (!_infoDbInformation.equals(_existingDbInformation)) {
            return new h_2.b(false, "db_information(com.ralnodex.railapps.model.entity.DbInformation).\n"
                    + " Expected:\n" + _infoDbInformation + "\n"
                    + " Found:\n" + _existingDbInformation);
        }
        // This table is keyed by the TEXT column charge rather than an _id. So the charge entry,
        // not an _id entry, carries true and 1, matching `charge` TEXT NOT NULL with PRIMARY
        // KEY(`charge`).
        final HashMap<String, d_2.a> _columnsFareChargesTable = new HashMap<String, d_2.a>(6);
        _columnsFareChargesTable.put("charge", new d_2.a("charge", "TEXT", true, 1, null, 1));
        _columnsFareChargesTable.put("reservation_charge", new d_2.a("reservation_charge", "INTEGER", false, 0, null, 1));
        _columnsFareChargesTable.put("sf_charge", new d_2.a("sf_charge", "INTEGER", false, 0, null, 1));
        _columnsFareChargesTable.put("service_tax", new d_2.a("service_tax", "INTEGER", false, 0, null, 1));
        _columnsFareChargesTable.put("tatkal_min", new d_2.a("tatkal_min", "INTEGER", false, 0, null, 1));
        _columnsFareChargesTable.put("tatkal_max", new d_2.a("tatkal_max", "INTEGER", false, 0, null, 1));
        final HashSet<d_2.b> _foreignKeysFareChargesTable = new HashSet<d_2.b>(0);
        final HashSet<d_2.d_3> _indicesFareChargesTable = new HashSet<d_2.d_3>(0);
        final d_2 _infoFareChargesTable = new d_2("fare_charges_table", _columnsFareChargesTable, _foreignKeysFareChargesTable, _indicesFareChargesTable);
        final d_2 _existingFareChargesTable = d_2.a(_db, "fare_charges_table");
        if (!_infoFareChargesTable.equals(_existingFareChargesTable)) {
            return new h_2.b(false, "fare_charges_table(com.ralnodex.railapps.model.entity.FareCharges).\n"
                    + " Expected:\n" + _infoFareChargesTable + "\n"
                    + " Found:\n" + _existingFareChargesTable);
        }
        // There are 29 entries: _id, range1, range2 and 26 fare columns (type1 2, type2 3, type3
        // 10, type5 2, type6 3, type7 2, type8 2, type9 2). The count must match the 29 columns
        // created for fares_table in a.
        final HashMap<String, d_2.a> _columnsFaresTable = new HashMap<String, d_2.a>(29);
        _columnsFaresTable.put("_id", new d_2.a("_id", "INTEGER", true, 1, null, 1));
        _columnsFaresTable.put("range1", new d_2.a("range1", "INTEGER", false, 0, null, 1));
        _columnsFaresTable.put("range2", new d_2.a("range2", "INTEGER", false, 0, null, 1));
        _columnsFaresTable.put("type1_GN", new d_2.a("type1_GN", "INTEGER", false, 0, null, 1));
        _columnsFaresTable.put("type1_FC", new d_2.a("type1_FC", "INTEGER", false, 0, null, 1));
        _columnsFaresTable.put("type2_2S", new d_2.a("type2_2S", "INTEGER", false, 0, null, 1));
        _columnsFaresTable.put("type2_SL", new d_2.a("type2_SL", "INTEGER", false, 0, null, 1));
        _columnsFaresTable.put("type2_FC", new d_2.a("type2_FC", "INTEGER", false, 0, null, 1));
        _columnsFaresTable.put("type3_2S", new d_2.a("type3_2S", "INTEGER", false, 0, null, 1));
        _columnsFaresTable.put("type3_SL", new d_2.a("type3_SL", "INTEGER", false, 0, null, 1));
        _columnsFaresTable.put("type3_FC", new d_2.a("type3_FC", "INTEGER", false, 0, null, 1));
        _columnsFaresTable.put("type3_CC", new d_2.a("type3_CC", "INTEGER", false, 0, null, 1));
        _columnsFaresTable.put("type3_3A", new d_2.a("type3_3A", "INTEGER", false, 0, null, 1));
        _columnsFaresTable.put("type3_2A_Lean", new d_2.a("type3_2A_Lean", "INTEGER", false, 0, null, 1));
        _columnsFaresTable.put("type3_2A_Peak", new d_2.a("type3_2A_Peak", "INTEGER", false, 0, null, 1));
        _columnsFaresTable.put("type3_3E", new d_2.a("type3_3E", "INTEGER", false, 0, null, 1));
        _columnsFaresTable.put("type3_1A_Lean", new d_2.a("type3_1A_Lean", "INTEGER", false, 0, null, 1));
        _columnsFaresTable.put("type3_1A_Peak", new d_2.a("type3_1A_Peak", "INTEGER", false, 0, null, 1));
        _columnsFaresTable.put("type5_CC", new d_2.a("type5_CC", "INTEGER", false, 0, null, 1));
        _columnsFaresTable.put("type5_3A", new d_2.a("type5_3A", "INTEGER", false, 0, null, 1));
        _columnsFaresTable.put("type6_3A", new d_2.a("type6_3A", "INTEGER", false, 0, null, 1));
        _columnsFaresTable.put("type6_2A", new d_2.a("type6_2A", "INTEGER", false, 0, null, 1));
        _columnsFaresTable.put("type6_1A", new d_2.a("type6_1A", "INTEGER", false, 0, null, 1));
        _columnsFaresTable.put("type7_CC", new d_2.a("type7_CC", "INTEGER", false, 0, null, 1));
        _columnsFaresTable.put("type7_1A", new d_2.a("type7_1A", "INTEGER", false, 0, null, 1));
        _columnsFaresTable.put("type8_2S", new d_2.a("type8_2S", "INTEGER", false, 0, null, 1));
        _columnsFaresTable.put("type8_CC", new d_2.a("type8_CC", "INTEGER", false, 0, null, 1));
        _columnsFaresTable.put("type9_non_youth", new d_2.a("type9_non_youth", "INTEGER", false, 0, null, 1));
        _columnsFaresTable.put("type9_youth", new d_2.a("type9_youth", "INTEGER", false, 0, null, 1));
        final HashSet<d_2.b> _foreignKeysFaresTable = new HashSet<d_2.b>(0);
        final HashSet<d_2.d_3> _indicesFaresTable = new HashSet<d_2.d_3>(0);
        final d_2 _infoFaresTable = new d_2("fares_table", _columnsFaresTable, _foreignKeysFaresTable, _indicesFaresTable);
        final d_2 _existingFaresTable = d_2.a(_db, "fares_table");
        if (!_infoFaresTable.equals(_existingFaresTable)) {
            return new h_2.b(false, "fares_table(com.ralnodex.railapps.model.entity.Fares).\n"
                    + " Expected:\n" + _infoFaresTable + "\n"
                    + " Found:\n" + _existingFaresTable);
        }
        // route_table is the only table checked with foreign keys and indices, so all three parts
        // (columns, foreign keys, indices) must agree with a for it to pass.
        final HashMap<String, d_2.a> _columnsRouteTable = new HashMap<String, d_2.a>(9);
        _columnsRouteTable.put("_id", new d_2.a("_id", "INTEGER", true, 1, null, 1));
        _columnsRouteTable.put("trainId", new d_2.a("trainId", "INTEGER", false, 0, null, 1));
        _columnsRouteTable.put("stationId", new d_2.a("stationId", "INTEGER", false, 0, null, 1));
        _columnsRouteTable.put("arrival", new d_2.a("arrival", "TEXT", false, 0, null, 1));
        _columnsRouteTable.put("datePlus", new d_2.a("datePlus", "INTEGER", false, 0, null, 1));
        _columnsRouteTable.put("halt", new d_2.a("halt", "INTEGER", false, 0, null, 1));
        _columnsRouteTable.put("dist", new d_2.a("dist", "TEXT", false, 0, null, 1));
        _columnsRouteTable.put("platform", new d_2.a("platform", "TEXT", false, 0, null, 1));
        _columnsRouteTable.put("nextintrmd", new d_2.a("nextintrmd", "TEXT", false, 0, null, 1));
        // stationId and trainId each reference _id of station_table and train_table, with NO
        // ACTION on update and delete, exactly as declared in the CREATE TABLE text. Changing
        // either side alone makes this comparison fail.
        final HashSet<d_2.b> _foreignKeysRouteTable = new HashSet<d_2.b>(2);
        _foreignKeysRouteTable.add(new d_2.b("station_table", "NO ACTION", "NO ACTION", Arrays.asList("stationId"), Arrays.asList("_id")));
        _foreignKeysRouteTable.add(new d_2.b("train_table", "NO ACTION", "NO ACTION", Arrays.asList("trainId"), Arrays.asList("_id")));
        // Index names and column lists must equal the two CREATE INDEX statements in a. false
        // matches that neither index is declared UNIQUE.
        final HashSet<d_2.d_3> _indicesRouteTable = new HashSet<d_2.d_3>(2);
        _indicesRouteTable.add(new d_2.d_3("index_route_table_trainId", false, Arrays.asList("trainId")));
        _indicesRouteTable.add(new d_2.d_3("index_route_table_stationId", false, Arrays.asList("stationId")));
        final d_2 _infoRouteTable = new d_2("route_table", _columnsRouteTable, _foreignKeysRouteTable, _indicesRouteTable);
        final d_2 _existingRouteTable = d_2.a(_db, "route_table");
        if (!_infoRouteTable.equals(_existingRouteTable)) {
            return new h_2.b(false, "route_table(com.ralnodex.railapps.model.entity.Route).\n"
                    + " Expected:\n" + _infoRouteTable + "\n"
                    + " Found:\n" + _existingRouteTable);
        }
        // Twelve entries: _id, code, name, the REAL coordinates lng and lat, and seven sname_
        // columns. All columns except _id are nullable, as created in a.
        final HashMap<String, d_2.a> _columnsStationTable = new HashMap<String, d_2.a>(12);
        _columnsStationTable.put("_id", new d_2.a("_id", "INTEGER", true, 1, null, 1));
        _columnsStationTable.put("stationCode", new d_2.a("stationCode", "TEXT", false, 0, null, 1));
        _columnsStationTable.put("stationName", new d_2.a("stationName", "TEXT", false, 0, null, 1));
        _columnsStationTable.put("lng", new d_2.a("lng", "REAL", false, 0, null, 1));
        _columnsStationTable.put("lat", new d_2.a("lat", "REAL", false, 0, null, 1));
        _columnsStationTable.put("sname_hi", new d_2.a("sname_hi", "TEXT", false, 0, null, 1));
        _columnsStationTable.put("sname_kn", new d_2.a("sname_kn", "TEXT", false, 0, null, 1));
        _columnsStationTable.put("sname_ta", new d_2.a("sname_ta", "TEXT", false, 0, null, 1));
        _columnsStationTable.put("sname_bn", new d_2.a("sname_bn", "TEXT", false, 0, null, 1));
        _columnsStationTable.put("sname_mr", new d_2.a("sname_mr", "TEXT", false, 0, null, 1));
        _columnsStationTable.put("sname_ml", new d_2.a("sname_ml", "TEXT", false, 0, null, 1));
        _columnsStationTable.put("sname_te", new d_2.a("sname_te", "TEXT", false, 0, null, 1));
        final HashSet<d_2.b> _foreignKeysStationTable = new HashSet<d_2.b>(0);
        final HashSet<d_2.d_3> _indicesStationTable = new HashSet<d_2.d_3>(0);
        final d_2 _infoStationTable = new d_2("station_table", _columnsStationTable, _foreignKeysStationTable, _indicesStationTable);
        final d_2 _existingStationTable = d_2.a(_db, "station_table");
        if (!_infoStationTable.equals(_existingStationTable)) {
            return new h_2.b(false, "station_table(com.ralnodex.railapps.model.entity.Station).\n"
                    + " Expected:\n" + _infoStationTable + "\n"
                    + " Found:\n" + _existingStationTable);
        }
        // Twenty-one entries. The days sun through sat are seven separate INTEGER columns, not one
        // packed field, so each must be listed individually here and in a.
        final HashMap<String, d_2.a> _columnsTrainTable = new HashMap<String, d_2.a>(21);
        _columnsTrainTable.put("_id", new d_2.a("_id", "INTEGER", true, 1, null, 1));
        _columnsTrainTable.put("trainNO", new d_2.a("trainNO", "TEXT", false, 0, null, 1));
        _columnsTrainTable.put("trainName", new d_2.a("trainName", "TEXT", false, 0, null, 1));
        _columnsTrainTable.put("tname_hi", new d_2.a("tname_hi", "TEXT", false, 0, null, 1));
        _columnsTrainTable.put("tname_kn", new d_2.a("tname_kn", "TEXT", false, 0, null, 1));
        _columnsTrainTable.put("tname_ta", new d_2.a("tname_ta", "TEXT", false, 0, null, 1));
        _columnsTrainTable.put("tname_bn", new d_2.a("tname_bn", "TEXT", false, 0, null, 1));
        _columnsTrainTable.put("tname_mr", new d_2.a("tname_mr", "TEXT", false, 0, null, 1));
        _columnsTrainTable.put("tname_ml", new d_2.a("tname_ml", "TEXT", false, 0, null, 1));
        _columnsTrainTable.put("tname_te", new d_2.a("tname_te", "TEXT", false, 0, null, 1));
        _columnsTrainTable.put("trtype", new d_2.a("trtype", "INTEGER", false, 0, null, 1));
        _columnsTrainTable.put("trclasses", new d_2.a("trclasses", "TEXT", false, 0, null, 1));
        _columnsTrainTable.put("sun", new d_2.a("sun", "INTEGER", false, 0, null, 1));
        _columnsTrainTable.put("mon", new d_2.a("mon", "INTEGER", false, 0, null, 1));
        _columnsTrainTable.put("tue", new d_2.a("tue", "INTEGER", false, 0, null, 1));
        _columnsTrainTable.put("wed", new d_2.a("wed", "INTEGER", false, 0, null, 1));
        _columnsTrainTable.put("thu", new d_2.a("thu", "INTEGER", false, 0, null, 1));
        _columnsTrainTable.put("fri", new d_2.a("fri", "INTEGER", false, 0, null, 1));
        _columnsTrainTable.put("sat", new d_2.a("sat", "INTEGER", false, 0, null, 1));
        _columnsTrainTable.put("coaches", new d_2.a("coaches", "TEXT", false, 0, null, 1));
        _columnsTrainTable.put("reversals", new d_2.a("reversals", "TEXT", false, 0, null, 1));
        final HashSet<d_2.b> _foreignKeysTrainTable = new HashSet<d_2.b>(0);
        final HashSet<d_2.d_3> _indicesTrainTable = new HashSet<d_2.d_3>(0);
        final d_2 _infoTrainTable = new d_2("train_table", _columnsTrainTable, _foreignKeysTrainTable, _indicesTrainTable);
        final d_2 _existingTrainTable = d_2.a(_db, "train_table");
        if (!_infoTrainTable.equals(_existingTrainTable)) {
            return new h_2.b(false, "train_table(com.ralnodex.railapps.model.entity.Train).\n"
                    + " Expected:\n" + _infoTrainTable + "\n"
                    + " Found:\n" + _existingTrainTable);
        }
        // trtype is TEXT in this table but INTEGER in train_table. Each entry must follow its own
        // table's CREATE statement.
        final HashMap<String, d_2.a> _columnsTrtypesTable = new HashMap<String, d_2.a>(4);
        _columnsTrtypesTable.put("_id", new d_2.a("_id", "INTEGER", true, 1, null, 1));
        _columnsTrtypesTable.put("trtype", new d_2.a("trtype", "TEXT", false, 0, null, 1));
        _columnsTrtypesTable.put("final_type", new d_2.a("final_type", "TEXT", false, 0, null, 1));
        _columnsTrtypesTable.put("UNRESERVED", new d_2.a("UNRESERVED", "TEXT", false, 0, null, 1));
        final HashSet<d_2.b> _foreignKeysTrtypesTable = new HashSet<d_2.b>(0);
        final HashSet<d_2.d_3> _indicesTrtypesTable = new HashSet<d_2.d_3>(0);
        final d_2 _infoTrtypesTable = new d_2("trtypes_table", _columnsTrtypesTable, _foreignKeysTrtypesTable, _indicesTrtypesTable);
        final d_2 _existingTrtypesTable = d_2.a(_db, "trtypes_table");
        if (!_infoTrtypesTable.equals(_existingTrtypesTable)) {
            return new h_2.b(false, "trtypes_table(com.ralnodex.railapps.model.entity.TrTypes).\n"
                    + " Expected:\n" + _infoTrtypesTable + "\n"
                    + " Found:\n" + _existingTrtypesTable);
        }
        // Reached only when all seven tables matched. The message is null because there is nothing
        // to report.
        return new  h_2.b(true, null);
    }
}
