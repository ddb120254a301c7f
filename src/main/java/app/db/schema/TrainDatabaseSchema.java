/*
 * Builds the SQLite schema for a train timetable and fare database and checks a database that is
 * already open against that same schema, as a Room open-helper delegate. createAllTables issues
 * the CREATE statements for seven data tables, two indices and the room_master_table row.
 * onValidateSchema rebuilds each table's expected description by hand and compares it with what
 * the live database reports. dropAllTables removes the seven data tables, and onOpen switches on
 * foreign-key checking. The CREATE statements and the expected descriptions are two copies of one
 * schema, so any change must be made in both places.
 */
package app.db.schema;

import com.ralnodex.railapps.model.db.TrainDatabase_Impl;

import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Creates the train database tables and checks an opened database against the expected schema.
 */
public class TrainDatabaseSchema extends RoomOpenHelper.Delegate {

    /**
     * Assigned once by the constructor and final afterwards. The schema methods below never use
     * it; each one works only on the SupportSQLiteDatabase passed into that call.
     */
    public final TrainDatabase_Impl database;

    /**
     * The version number goes straight to the Room delegate superclass, which keeps it. This class
     * never reads it back.
     */
    public TrainDatabaseSchema(TrainDatabase_Impl database, int version) {
        super(version);
        this.database = database;
    }

    /**
     * Every table and index is created with IF NOT EXISTS, so running this on a database that
     * already holds some of them leaves those untouched and adds only the missing ones.
     * route_table names station_table and train_table as foreign-key targets before either exists.
     * SQLite accepts such forward references in CREATE TABLE, so the order of these statements
     * does not matter. The column lists here must stay identical to the expected descriptions
     * built in onValidateSchema, or a freshly created database would fail its own check. The last statement
     * writes one fixed row with id 42. OR REPLACE overwrites that row on a repeat run instead of
     * failing on the primary key, so the table keeps a single row for that id.
     */
    @Override
    public void createAllTables(SupportSQLiteDatabase _db) {
        // AUTOINCREMENT makes SQLite record the largest _id it has handed out in sqlite_sequence,
        // so an _id freed by a delete is not given out again.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `db_information` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `dbdate` TEXT, `dbver` INTEGER)");
        // This is the only table keyed on a TEXT column rather than an _id. A second insert with
        // an existing charge value fails on the key unless the insert itself says how to resolve
        // the conflict.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `fare_charges_table` (`charge` TEXT NOT NULL, `reservation_charge` INTEGER, `sf_charge` INTEGER, `service_tax` INTEGER, `tatkal_min` INTEGER, `tatkal_max` INTEGER, PRIMARY KEY(`charge`))");
        // All 29 columns except _id are nullable INTEGERs. The table has no index, so a lookup by
        // range1 or range2 scans every row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `fares_table` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `range1` INTEGER, `range2` INTEGER, `type1_GN` INTEGER, `type1_FC` INTEGER, `type2_2S` INTEGER, `type2_SL` INTEGER, `type2_FC` INTEGER, `type3_2S` INTEGER, `type3_SL` INTEGER, `type3_FC` INTEGER, `type3_CC` INTEGER, `type3_3A` INTEGER, `type3_2A_Lean` INTEGER, `type3_2A_Peak` INTEGER, `type3_3E` INTEGER, `type3_1A_Lean` INTEGER, `type3_1A_Peak` INTEGER, `type5_CC` INTEGER, `type5_3A` INTEGER, `type6_3A` INTEGER, `type6_2A` INTEGER, `type6_1A` INTEGER, `type7_CC` INTEGER, `type7_1A` INTEGER, `type8_2S` INTEGER, `type8_CC` INTEGER, `type9_non_youth` INTEGER, `type9_youth` INTEGER)");
        // With foreign keys switched on in onOpen, NO ACTION means that deleting a station or
        // train still referenced by a route row fails at the end of that statement. It is not
        // cascaded and not nulled.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `route_table` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `trainId` INTEGER, `stationId` INTEGER, `arrival` TEXT, `datePlus` INTEGER, `halt` INTEGER, `dist` TEXT, `platform` TEXT, `nextintrmd` TEXT, FOREIGN KEY(`stationId`) REFERENCES `station_table`(`_id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`trainId`) REFERENCES `train_table`(`_id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        // Each index name is checked word for word in onValidateSchema. Renaming an index here
        // without renaming it there makes every open fail validation.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_route_table_trainId` ON `route_table` (`trainId`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_route_table_stationId` ON `route_table` (`stationId`)");
        // lng and lat are the only REAL columns in the schema. All other non-key columns are TEXT
        // or INTEGER.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `station_table` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `stationCode` TEXT, `stationName` TEXT, `lng` REAL, `lat` REAL, `sname_hi` TEXT, `sname_kn` TEXT, `sname_ta` TEXT, `sname_bn` TEXT, `sname_mr` TEXT, `sname_ml` TEXT, `sname_te` TEXT)");
        // trtype is an INTEGER here but a TEXT column in trtypes_table. No foreign key links the
        // two tables, so nothing at the SQL level ties their values together.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `train_table` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `trainNO` TEXT, `trainName` TEXT, `tname_hi` TEXT, `tname_kn` TEXT, `tname_ta` TEXT, `tname_bn` TEXT, `tname_mr` TEXT, `tname_ml` TEXT, `tname_te` TEXT, `trtype` INTEGER, `trclasses` TEXT, `sun` INTEGER, `mon` INTEGER, `tue` INTEGER, `wed` INTEGER, `thu` INTEGER, `fri` INTEGER, `sat` INTEGER, `coaches` TEXT, `reversals` TEXT)");
        // The column name UNRESERVED is written in upper case, and the validation map uses the
        // same spelling.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `trtypes_table` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `trtype` TEXT, `final_type` TEXT, `UNRESERVED` TEXT)");
        // room_master_table is absent from both onValidateSchema and the dropAllTables list. IF
        // NOT EXISTS keeps an existing copy as it is.
        _db.execSQL(
                "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,"
                        + "identity_hash TEXT)");
        // The hash is a fixed literal. Anything that reads room_master_table gets exactly this
        // text, so it has to be kept in step with the schema these statements create.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash)"
                + " VALUES(42, 'ffb6ed2b56ae16024036941a237c77ff')");

    }

    /**
     * Checks the seven tables one after another, in the order createAllTables creates them. For
     * each table it builds the expected TableInfo, reads the actual one from _db with
     * TableInfo.read, and compares the two with equals. The first table that differs ends the
     * method with a false result, so later tables are not checked at all. For example, if
     * fares_table lacked type9_youth, the result would name fares_table, and route_table,
     * station_table, train_table and trtypes_table would go unexamined. A true result needs all
     * seven tables to match.
     */
    @Override
    public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {

        // Each entry must agree with the CREATE statement in createAllTables by column name and declared type.
        // Only _id is declared NOT NULL PRIMARY KEY, and only its entry has true and 1 in the
        // third and fourth places. The map capacity is an initial size only and does not limit the
        // number of entries.
        final HashMap<String, TableInfo.Column> _columnsDbInformation = new HashMap<String, TableInfo.Column>(3);
        // The arguments are column name, declared type, not-null flag, position in the primary key
        // (0 for none), default value and a source marker. The null default matches that no CREATE
        // statement declares a DEFAULT.
        _columnsDbInformation.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
        _columnsDbInformation.put("dbdate", new TableInfo.Column("dbdate", "TEXT", false, 0, null, 1));
        _columnsDbInformation.put("dbver", new TableInfo.Column("dbver", "INTEGER", false, 0, null, 1));
        // Empty sets mean this table is expected to have no foreign keys and no indices. Adding
        // either in createAllTables requires adding the matching entry here too.
        final HashSet<TableInfo.ForeignKey> _foreignKeysDbInformation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDbInformation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDbInformation = new TableInfo("db_information", _columnsDbInformation, _foreignKeysDbInformation, _indicesDbInformation);
        // Describes the table as it exists in _db right now, including columns, foreign keys and
        // indices, and so reflects any change made outside createAllTables.
        final TableInfo _existingDbInformation = TableInfo.read(_db, "db_information");
        // Two parts are needed. The literal table name and entity class name say where the check
        // failed, and the two TableInfo strings let the difference be read off column by column.
        if (!_infoDbInformation.equals(_existingDbInformation)) {
            return new RoomOpenHelper.ValidationResult(false, "db_information(com.ralnodex.railapps.model.entity.DbInformation).\n"
                    + " Expected:\n" + _infoDbInformation + "\n"
                    + " Found:\n" + _existingDbInformation);
        }
        final HashMap<String, TableInfo.Column> _columnsFareChargesTable = new HashMap<String, TableInfo.Column>(6);
        // charge is TEXT, not null and primary-key position 1. This mirrors its "TEXT NOT NULL ...
        // PRIMARY KEY(charge)" declaration, unlike the INTEGER _id key of every other table.
        _columnsFareChargesTable.put("charge", new TableInfo.Column("charge", "TEXT", true, 1, null, 1));
        _columnsFareChargesTable.put("reservation_charge", new TableInfo.Column("reservation_charge", "INTEGER", false, 0, null, 1));
        _columnsFareChargesTable.put("sf_charge", new TableInfo.Column("sf_charge", "INTEGER", false, 0, null, 1));
        _columnsFareChargesTable.put("service_tax", new TableInfo.Column("service_tax", "INTEGER", false, 0, null, 1));
        _columnsFareChargesTable.put("tatkal_min", new TableInfo.Column("tatkal_min", "INTEGER", false, 0, null, 1));
        _columnsFareChargesTable.put("tatkal_max", new TableInfo.Column("tatkal_max", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFareChargesTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFareChargesTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFareChargesTable = new TableInfo("fare_charges_table", _columnsFareChargesTable, _foreignKeysFareChargesTable, _indicesFareChargesTable);
        final TableInfo _existingFareChargesTable = TableInfo.read(_db, "fare_charges_table");
        // If a reservation_charge column were declared TEXT in a shipped database, the check would
        // fail here and the message would name fare_charges_table and FareCharges.
        if (!_infoFareChargesTable.equals(_existingFareChargesTable)) {
            return new RoomOpenHelper.ValidationResult(false, "fare_charges_table(com.ralnodex.railapps.model.entity.FareCharges).\n"
                    + " Expected:\n" + _infoFareChargesTable + "\n"
                    + " Found:\n" + _existingFareChargesTable);
        }
        // There are 29 entries: _id, range1, range2 and 26 fare columns (type1 2, type2 3, type3
        // 10, type5 2, type6 3, type7 2, type8 2, type9 2). The count must match the 29 columns
        // created for fares_table in createAllTables.
        final HashMap<String, TableInfo.Column> _columnsFaresTable = new HashMap<String, TableInfo.Column>(29);
        // _id is the only not-null column and the only primary-key column in this table. The other
        // 28 entries use false and 0.
        _columnsFaresTable.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
        _columnsFaresTable.put("range1", new TableInfo.Column("range1", "INTEGER", false, 0, null, 1));
        _columnsFaresTable.put("range2", new TableInfo.Column("range2", "INTEGER", false, 0, null, 1));
        // The type-number prefixes must match createAllTables exactly. The numbering skips type4,
        // so no type4 columns exist in either place.
        _columnsFaresTable.put("type1_GN", new TableInfo.Column("type1_GN", "INTEGER", false, 0, null, 1));
        _columnsFaresTable.put("type1_FC", new TableInfo.Column("type1_FC", "INTEGER", false, 0, null, 1));
        _columnsFaresTable.put("type2_2S", new TableInfo.Column("type2_2S", "INTEGER", false, 0, null, 1));
        _columnsFaresTable.put("type2_SL", new TableInfo.Column("type2_SL", "INTEGER", false, 0, null, 1));
        _columnsFaresTable.put("type2_FC", new TableInfo.Column("type2_FC", "INTEGER", false, 0, null, 1));
        _columnsFaresTable.put("type3_2S", new TableInfo.Column("type3_2S", "INTEGER", false, 0, null, 1));
        _columnsFaresTable.put("type3_SL", new TableInfo.Column("type3_SL", "INTEGER", false, 0, null, 1));
        _columnsFaresTable.put("type3_FC", new TableInfo.Column("type3_FC", "INTEGER", false, 0, null, 1));
        _columnsFaresTable.put("type3_CC", new TableInfo.Column("type3_CC", "INTEGER", false, 0, null, 1));
        _columnsFaresTable.put("type3_3A", new TableInfo.Column("type3_3A", "INTEGER", false, 0, null, 1));
        _columnsFaresTable.put("type3_2A_Lean", new TableInfo.Column("type3_2A_Lean", "INTEGER", false, 0, null, 1));
        _columnsFaresTable.put("type3_2A_Peak", new TableInfo.Column("type3_2A_Peak", "INTEGER", false, 0, null, 1));
        _columnsFaresTable.put("type3_3E", new TableInfo.Column("type3_3E", "INTEGER", false, 0, null, 1));
        _columnsFaresTable.put("type3_1A_Lean", new TableInfo.Column("type3_1A_Lean", "INTEGER", false, 0, null, 1));
        _columnsFaresTable.put("type3_1A_Peak", new TableInfo.Column("type3_1A_Peak", "INTEGER", false, 0, null, 1));
        _columnsFaresTable.put("type5_CC", new TableInfo.Column("type5_CC", "INTEGER", false, 0, null, 1));
        _columnsFaresTable.put("type5_3A", new TableInfo.Column("type5_3A", "INTEGER", false, 0, null, 1));
        _columnsFaresTable.put("type6_3A", new TableInfo.Column("type6_3A", "INTEGER", false, 0, null, 1));
        _columnsFaresTable.put("type6_2A", new TableInfo.Column("type6_2A", "INTEGER", false, 0, null, 1));
        _columnsFaresTable.put("type6_1A", new TableInfo.Column("type6_1A", "INTEGER", false, 0, null, 1));
        _columnsFaresTable.put("type7_CC", new TableInfo.Column("type7_CC", "INTEGER", false, 0, null, 1));
        _columnsFaresTable.put("type7_1A", new TableInfo.Column("type7_1A", "INTEGER", false, 0, null, 1));
        _columnsFaresTable.put("type8_2S", new TableInfo.Column("type8_2S", "INTEGER", false, 0, null, 1));
        _columnsFaresTable.put("type8_CC", new TableInfo.Column("type8_CC", "INTEGER", false, 0, null, 1));
        _columnsFaresTable.put("type9_non_youth", new TableInfo.Column("type9_non_youth", "INTEGER", false, 0, null, 1));
        _columnsFaresTable.put("type9_youth", new TableInfo.Column("type9_youth", "INTEGER", false, 0, null, 1));
        // An empty set requires that fares_table has no foreign keys and no indices. Adding one in
        // createAllTables without adding it here would fail validation.
        final HashSet<TableInfo.ForeignKey> _foreignKeysFaresTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFaresTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFaresTable = new TableInfo("fares_table", _columnsFaresTable, _foreignKeysFaresTable, _indicesFaresTable);
        final TableInfo _existingFaresTable = TableInfo.read(_db, "fares_table");
        if (!_infoFaresTable.equals(_existingFaresTable)) {
            return new RoomOpenHelper.ValidationResult(false, "fares_table(com.ralnodex.railapps.model.entity.Fares).\n"
                    + " Expected:\n" + _infoFaresTable + "\n"
                    + " Found:\n" + _existingFaresTable);
        }
        // route_table is the only table checked with foreign keys and indices, so all three parts
        // (columns, foreign keys, indices) must agree with createAllTables for it to pass.
        final HashMap<String, TableInfo.Column> _columnsRouteTable = new HashMap<String, TableInfo.Column>(9);
        // trainId and stationId are nullable. A route row with a null key passes the foreign-key
        // checks, because SQLite does not check null references.
        _columnsRouteTable.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
        _columnsRouteTable.put("trainId", new TableInfo.Column("trainId", "INTEGER", false, 0, null, 1));
        _columnsRouteTable.put("stationId", new TableInfo.Column("stationId", "INTEGER", false, 0, null, 1));
        _columnsRouteTable.put("arrival", new TableInfo.Column("arrival", "TEXT", false, 0, null, 1));
        _columnsRouteTable.put("datePlus", new TableInfo.Column("datePlus", "INTEGER", false, 0, null, 1));
        _columnsRouteTable.put("halt", new TableInfo.Column("halt", "INTEGER", false, 0, null, 1));
        _columnsRouteTable.put("dist", new TableInfo.Column("dist", "TEXT", false, 0, null, 1));
        _columnsRouteTable.put("platform", new TableInfo.Column("platform", "TEXT", false, 0, null, 1));
        _columnsRouteTable.put("nextintrmd", new TableInfo.Column("nextintrmd", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRouteTable = new HashSet<TableInfo.ForeignKey>(2);
        // The two NO ACTION strings match the ON UPDATE and ON DELETE clauses of route_table.
        // stationId in the first list pairs with _id in the second, by position.
        _foreignKeysRouteTable.add(new TableInfo.ForeignKey("station_table", "NO ACTION", "NO ACTION", Arrays.asList("stationId"), Arrays.asList("_id")));
        // The set holds two entries, one per FOREIGN KEY clause in the CREATE statement. Dropping
        // either clause there leaves this set with an extra key, and validation fails.
        _foreignKeysRouteTable.add(new TableInfo.ForeignKey("train_table", "NO ACTION", "NO ACTION", Arrays.asList("trainId"), Arrays.asList("_id")));
        // Index names and column lists must equal the two CREATE INDEX statements in createAllTables. false
        // matches that neither index is declared UNIQUE.
        final HashSet<TableInfo.Index> _indicesRouteTable = new HashSet<TableInfo.Index>(2);
        _indicesRouteTable.add(new TableInfo.Index("index_route_table_trainId", false, Arrays.asList("trainId")));
        _indicesRouteTable.add(new TableInfo.Index("index_route_table_stationId", false, Arrays.asList("stationId")));
        final TableInfo _infoRouteTable = new TableInfo("route_table", _columnsRouteTable, _foreignKeysRouteTable, _indicesRouteTable);
        // This read also collects route_table's foreign keys and indices, which are compared
        // against the two sets built above.
        final TableInfo _existingRouteTable = TableInfo.read(_db, "route_table");
        if (!_infoRouteTable.equals(_existingRouteTable)) {
            return new RoomOpenHelper.ValidationResult(false, "route_table(com.ralnodex.railapps.model.entity.Route).\n"
                    + " Expected:\n" + _infoRouteTable + "\n"
                    + " Found:\n" + _existingRouteTable);
        }
        // Twelve entries: _id, code, name, the REAL coordinates lng and lat, and seven sname_
        // columns. All columns except _id are nullable, as created in createAllTables.
        final HashMap<String, TableInfo.Column> _columnsStationTable = new HashMap<String, TableInfo.Column>(12);
        // Only _id carries the primary-key flags here. stationCode is neither unique nor indexed,
        // so nothing prevents two rows with the same code.
        _columnsStationTable.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
        _columnsStationTable.put("stationCode", new TableInfo.Column("stationCode", "TEXT", false, 0, null, 1));
        _columnsStationTable.put("stationName", new TableInfo.Column("stationName", "TEXT", false, 0, null, 1));
        // Declared REAL to match the CREATE statement. Changing either copy to INTEGER makes the
        // declared types disagree.
        _columnsStationTable.put("lng", new TableInfo.Column("lng", "REAL", false, 0, null, 1));
        _columnsStationTable.put("lat", new TableInfo.Column("lat", "REAL", false, 0, null, 1));
        _columnsStationTable.put("sname_hi", new TableInfo.Column("sname_hi", "TEXT", false, 0, null, 1));
        _columnsStationTable.put("sname_kn", new TableInfo.Column("sname_kn", "TEXT", false, 0, null, 1));
        _columnsStationTable.put("sname_ta", new TableInfo.Column("sname_ta", "TEXT", false, 0, null, 1));
        _columnsStationTable.put("sname_bn", new TableInfo.Column("sname_bn", "TEXT", false, 0, null, 1));
        _columnsStationTable.put("sname_mr", new TableInfo.Column("sname_mr", "TEXT", false, 0, null, 1));
        _columnsStationTable.put("sname_ml", new TableInfo.Column("sname_ml", "TEXT", false, 0, null, 1));
        _columnsStationTable.put("sname_te", new TableInfo.Column("sname_te", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStationTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStationTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStationTable = new TableInfo("station_table", _columnsStationTable, _foreignKeysStationTable, _indicesStationTable);
        final TableInfo _existingStationTable = TableInfo.read(_db, "station_table");
        if (!_infoStationTable.equals(_existingStationTable)) {
            return new RoomOpenHelper.ValidationResult(false, "station_table(com.ralnodex.railapps.model.entity.Station).\n"
                    + " Expected:\n" + _infoStationTable + "\n"
                    + " Found:\n" + _existingStationTable);
        }
        // Twenty-one entries. The days sun through sat are seven separate INTEGER columns, not one
        // packed field, so each must be listed individually here and in createAllTables.
        final HashMap<String, TableInfo.Column> _columnsTrainTable = new HashMap<String, TableInfo.Column>(21);
        // trainNO, like stationCode, is plain nullable TEXT with no index or uniqueness rule.
        _columnsTrainTable.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
        _columnsTrainTable.put("trainNO", new TableInfo.Column("trainNO", "TEXT", false, 0, null, 1));
        _columnsTrainTable.put("trainName", new TableInfo.Column("trainName", "TEXT", false, 0, null, 1));
        _columnsTrainTable.put("tname_hi", new TableInfo.Column("tname_hi", "TEXT", false, 0, null, 1));
        _columnsTrainTable.put("tname_kn", new TableInfo.Column("tname_kn", "TEXT", false, 0, null, 1));
        _columnsTrainTable.put("tname_ta", new TableInfo.Column("tname_ta", "TEXT", false, 0, null, 1));
        _columnsTrainTable.put("tname_bn", new TableInfo.Column("tname_bn", "TEXT", false, 0, null, 1));
        _columnsTrainTable.put("tname_mr", new TableInfo.Column("tname_mr", "TEXT", false, 0, null, 1));
        _columnsTrainTable.put("tname_ml", new TableInfo.Column("tname_ml", "TEXT", false, 0, null, 1));
        _columnsTrainTable.put("tname_te", new TableInfo.Column("tname_te", "TEXT", false, 0, null, 1));
        // INTEGER, matching train_table. The column of the same name in trtypes_table is checked
        // as TEXT further down.
        _columnsTrainTable.put("trtype", new TableInfo.Column("trtype", "INTEGER", false, 0, null, 1));
        _columnsTrainTable.put("trclasses", new TableInfo.Column("trclasses", "TEXT", false, 0, null, 1));
        // Each of the seven day columns is its own nullable INTEGER entry. Removing one in either
        // place alone breaks validation for the whole table.
        _columnsTrainTable.put("sun", new TableInfo.Column("sun", "INTEGER", false, 0, null, 1));
        _columnsTrainTable.put("mon", new TableInfo.Column("mon", "INTEGER", false, 0, null, 1));
        _columnsTrainTable.put("tue", new TableInfo.Column("tue", "INTEGER", false, 0, null, 1));
        _columnsTrainTable.put("wed", new TableInfo.Column("wed", "INTEGER", false, 0, null, 1));
        _columnsTrainTable.put("thu", new TableInfo.Column("thu", "INTEGER", false, 0, null, 1));
        _columnsTrainTable.put("fri", new TableInfo.Column("fri", "INTEGER", false, 0, null, 1));
        _columnsTrainTable.put("sat", new TableInfo.Column("sat", "INTEGER", false, 0, null, 1));
        // coaches and reversals are single TEXT columns. Any structure inside them is not visible
        // to the schema check.
        _columnsTrainTable.put("coaches", new TableInfo.Column("coaches", "TEXT", false, 0, null, 1));
        _columnsTrainTable.put("reversals", new TableInfo.Column("reversals", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrainTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTrainTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTrainTable = new TableInfo("train_table", _columnsTrainTable, _foreignKeysTrainTable, _indicesTrainTable);
        final TableInfo _existingTrainTable = TableInfo.read(_db, "train_table");
        if (!_infoTrainTable.equals(_existingTrainTable)) {
            return new RoomOpenHelper.ValidationResult(false, "train_table(com.ralnodex.railapps.model.entity.Train).\n"
                    + " Expected:\n" + _infoTrainTable + "\n"
                    + " Found:\n" + _existingTrainTable);
        }
        // Four entries, matching the four columns created for trtypes_table.
        final HashMap<String, TableInfo.Column> _columnsTrtypesTable = new HashMap<String, TableInfo.Column>(4);
        _columnsTrtypesTable.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
        // TEXT here, unlike train_table.trtype, matching the CREATE statement for this table.
        _columnsTrtypesTable.put("trtype", new TableInfo.Column("trtype", "TEXT", false, 0, null, 1));
        _columnsTrtypesTable.put("final_type", new TableInfo.Column("final_type", "TEXT", false, 0, null, 1));
        _columnsTrtypesTable.put("UNRESERVED", new TableInfo.Column("UNRESERVED", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrtypesTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTrtypesTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTrtypesTable = new TableInfo("trtypes_table", _columnsTrtypesTable, _foreignKeysTrtypesTable, _indicesTrtypesTable);
        final TableInfo _existingTrtypesTable = TableInfo.read(_db, "trtypes_table");
        // trtypes_table is the last table checked, so a mismatch here can only be reported after
        // the other six tables have all passed.
        if (!_infoTrtypesTable.equals(_existingTrtypesTable)) {
            return new RoomOpenHelper.ValidationResult(false, "trtypes_table(com.ralnodex.railapps.model.entity.TrTypes).\n"
                    + " Expected:\n" + _infoTrtypesTable + "\n"
                    + " Found:\n" + _existingTrtypesTable);
        }
        // Reached only after all seven comparisons match. A passing check carries no message, so
        // the message is null.
        return new RoomOpenHelper.ValidationResult(true, null);
    }

    /**
     * Drops the seven tables, for Room's destructive migration.
     */
    @Override
    public void dropAllTables(SupportSQLiteDatabase _db) {
        // route_table comes before station_table and train_table in this array. With foreign keys
        // on, the table holding the references is therefore gone before the tables it points at
        // are dropped. room_master_table is not in the list, so its row survives.
        for (String table : new String[]{"db_information", "fare_charges_table", "fares_table", "route_table", "station_table", "train_table", "trtypes_table"}) {
            // IF EXISTS lets this run on a database where some of the tables were never created.
            // Dropping a table also removes its indices, so the two route_table indices need no
            // separate statements.
            _db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
        }
    }

    /**
     * Adds nothing beyond what createAllTables already wrote. In particular, no data rows are
     * inserted into the seven tables.
     */
    @Override
    public void onCreate(SupportSQLiteDatabase _db) {
    }

    // route_table declares foreign keys, so they are enforced on every open.
    @Override
    public void onOpen(SupportSQLiteDatabase _db) {
        // In SQLite this setting is per connection and off by default. Without it, the NO ACTION
        // references from route_table are not checked at all.
        _db.execSQL("PRAGMA foreign_keys = ON");
    }
}
