/*
 * Opens, upgrades and writes an AES-encrypted H2 file database whose file and user passwords come
 * from a DES encryption of the activation ID under a random key kept in preferences. migrate()
 * must run before other use: it first makes the files open with the current password, then either
 * rebuilds from every changeset asset or applies only those newer than the stored
 * DATABASE_VERSION, in one transaction. saveAll replaces the property, member and mail tables
 * together in one transaction, and loadProperties and findMails read them back. Changeset names
 * are sorted numerically by dotted parts, and the last one is the version that gets recorded.
 */
package com.cylavel.mfm.database;

import com.cylavel.common.android.AndroidConstants;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.PreferenceStorage;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.FileIoUtils;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.Logger2;
import com.cylavel.common.lang.TwoKeyMap;
import com.cylavel.mfm.AccessibilityHelper;
import com.cylavel.mfm.Base64Codec;
import com.cylavel.mfm.ServerRecord;
import com.cylavel.mfm.messages.MessageItem;
import com.cylavel.mfm.storage.MailItem;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.inject.Singleton;
import javax.sql.DataSource;

import org.h2.tools.ChangeFileEncryption;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.transaction.TransactionStatus;

/**
 * Built only through InstanceHolder, so the data source is created when INSTANCE is first read,
 * after the static initializers below have fixed the password and the changeset list.
 */
@Singleton
public class DatabaseManager {
    /**
     * Preference key for the random DES key text; it is generated once and then reused, so the
     * derived password is the same on every launch.
     */
    private static final String passwordKeyName = "DATABASE_PASSWORD_KEY";
    private static final String passwordKeyProperty = "DATABASE_PASSWORD_KEY";

    private static final Logger2 log = Logger2.LogFactory.getLogger();

    /**
     * The H2 database itself is named mfm inside this directory; see the URL in
     * createH2DataSource.
     */
    static final File databaseDirectory = new File(AccessibilityHelper.mfmDirectory, "database");

    /**
     * Class initialization of the holder creates INSTANCE lazily and exactly once, with no
     * explicit locking.
     */
    public static class InstanceHolder {
        public static final DatabaseManager INSTANCE = new DatabaseManager();

        private InstanceHolder() {
        }
    }

    private static final String blankFirst = "";
    private static final String blankSecond = "";
    /**
     * Names looked up in the app files directory and moved into databaseDirectory, and deleted
     * from databaseDirectory when the schema is rebuilt.
     */
    private static final String[] legacyFiles = new String[] {
        "",
        "",
        ""
    };

    /**
     * The password the database is expected to open with, computed once per process and used for
     * both the file key and the user login.
     */
    private static final String databasePassword;

    static {
        // On first run a random key is stored; later runs read the same key, so the derived
        // password stays stable.
        if (PreferenceStorage.get(passwordKeyName) == null) {
            PreferenceStorage.put(passwordKeyName, LangUtils.randomString());
        }

        databasePassword = encryptPassword(AndroidConstants.getString(R.string.activationID),
                                           PreferenceStorage.get(passwordKeyName));
    }

    final static String changesetsDirectory = "database_changesets";
    private final static Comparator<String> changesetComparator;
    private final static String[] versions;

    static {
        // The comparator must be assigned before listChangesets runs, since that method sorts with
        // it; with a null comparator the sort would fall back to plain string order and put 3.10
        // before 3.9.
        changesetComparator = (v1, v2) -> compareVersions(v1, v2);

        // Sorted oldest to newest; writeProperties and applyChangesetsFrom read
        // versions[versions.length - 1], so at least one changeset asset must exist.
        versions = listChangesets();
    }

    /**
     * Read and set only inside the synchronized migrate().
     */
    private boolean initialized = false;

    public final JdbcTemplate jdbcTemplate;
    public final org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate namedJdbcTemplate;
    public final org.springframework.transaction.support.TransactionTemplate transactionTemplate;

    private DatabaseManager() {
        DataSource dataSource = createDataSource();
        jdbcTemplate = new JdbcTemplate(dataSource);
        namedJdbcTemplate = new org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate(jdbcTemplate);
        // All three templates share one DataSource, so jdbcTemplate calls made inside
        // transactionTemplate.execute run on the transaction's connection and commit or roll back
        // with it.
        transactionTemplate = new org.springframework.transaction.support.TransactionTemplate(new org.springframework.jdbc.datasource.DataSourceTransactionManager(
            dataSource));
    }

    /**
     * Compares part by part as integers, then the shorter list is smaller: "3.9" vs "3.10" gives 9
     * < 10, so negative; "4.0" vs "4.0.60" ties on two parts, then length 2 < 3, so negative. A
     * non-numeric part throws NumberFormatException.
     */
    private static int compareVersions(String v1, String v2) {
        String[] parts1 = StringUtils.split(v1, '.');
        String[] parts2 = StringUtils.split(v2, '.');
        for (int i = 0; i < Math.min(parts1.length, parts2.length); i++) {
            int compare = LangUtils.compare(Integer.parseInt(parts1[i]), Integer.parseInt
                (parts2[i]));
            if (compare != 0) {
                return compare;
            }
        }
        return LangUtils.compare(parts1.length, parts2.length);
    }

    /**
     * Concurrent callers wait on the lock; only the first call does any work, and later calls
     * return at once.
     */
    public synchronized void migrate() {
        if (initialized) {
            return;
        }

        // Must come first, so that the queries below open the files with databasePassword.
        resolvePassword();

        try {
            // fails unless the property table exists
            com.google.common.base.Preconditions.checkState(jdbcTemplate.queryForObject("SELECT count(*) FROM information_schema.tables WHERE lower(table_name) = 'property'",
                               Integer.class) == 1);
        } catch (Throwable e) {
            // Any failure here, a connection error included, is treated as a fresh database: shut
            // it down, delete the files and run every changeset with a null version, so the
            // version row is inserted rather than updated.
            shutdownDatabase();
            applyChangesets(null);
            initialized = true;
            return;
        }
        // Only changesets after the stored, normalized version are applied.
        applyChangesets(normalizeVersion(getCurrentVersion()));
        initialized = true;
    }

    /**
     * Returns one entry per row keyed by code; a repeated code keeps the last row read, and values
     * may be null.
     */
    public Map<String, String> loadProperties() {
        Map<String, String> properties = new HashMap<>();
        for (Map<String, Object> row : jdbcTemplate
            .queryForList("SELECT * FROM property")) {
            properties.put((String) row.get("code"), (String) row.get("value"));
        }
        return properties;
    }

    /**
     * Using IS instead of = lets a null hash match members whose hash is also null.
     */
    public List<MailItem> findMails(final String username, String hash) {
        return jdbcTemplate.query(
            "SELECT mail.* " +
                "FROM mail " +
                "   JOIN member ON " +
                "member.member_id = mail.member_id " +
                "WHERE username = ? AND member_number_hash IS ?",
            (rs, rowNum) -> mapMail(username, rs, rowNum),
            username, hash);
    }

    /**
     * The username comes from the caller, not from a column.
     */
    private static MailItem mapMail(String username, ResultSet rs, int rowNum)
        throws SQLException {
        MailItem mailItem = new MailItem(username,
                                         rs.getLong("dtdtcreated"),
                                         rs.getString("mail_from"),
                                         rs.getString("mail_to"),
                                         rs.getString("body"),
                                         rs.getString("subject"),
                                         rs.getBoolean("incimages"),
                                         rs.getBoolean("usehtml"));
        mailItem.deleted = rs.getBoolean("read");
        mailItem.flagged = rs.getBoolean("deleted");
        return mailItem;
    }

    public void checkpoint() {
        // Forces H2 to write pending changes to disk and sync the files.
        jdbcTemplate.execute("CHECKPOINT SYNC");
    }

    public void saveAll(Map<String, String> properties,
                        final TwoKeyMap<String, String, ServerRecord> members,
                        final Collection<MessageItem> mailItems) {
        // If any step throws, the transaction rolls back, leaving properties, members and mails as
        // they were.
        transactionTemplate
            .execute(tx -> saveAllInTransaction(properties, members, mailItems, tx));
    }

    private Void saveAllInTransaction(Map<String, String> properties,
                                      TwoKeyMap<String, String, ServerRecord> members,
                                      Collection<MessageItem> mailItems,
                                      TransactionStatus tx) {
        replaceMailData(properties, members, mailItems);
        return null;
    }

    private void replaceMailData(Map<String, String> properties,
                                 TwoKeyMap<String, String, ServerRecord> members,
                                 Collection<MessageItem> mailItems) {
        // Properties are rewritten first; mail rows carry member_id, so they are deleted before
        // the member rows they point to.
        writeProperties(properties);

        jdbcTemplate.update("DELETE FROM mail");
        jdbcTemplate.update("DELETE FROM member");

        for (ServerRecord record : members.values()) {
            // Each save gives every record a new id from the same sequence that the mail ids use,
            // and overwrites record.id in the caller's object.
            record.id = nextMemberId();
            jdbcTemplate.update(
                "INSERT INTO member (member_id, username, member_number_hash)" +
                    " VALUES (?, ?, ?)",
                record.id, record.label, record.value);
        }

        // With a null or empty collection, only properties and members are written.
        if (CollectionUtils2.isNullOrEmpty(mailItems)) {
            return;
        }

        for (MessageItem mailItem : mailItems) {
            // mail_id is filled inline from the sequence; the eleven placeholders are bound in
            // order to the eleven arguments that follow.
            jdbcTemplate.update(
                "INSERT INTO mail (" +
                    "mail_id, " +
                    "member_id, " +
                    "fmtdtcreated, " +
                    "dtdtcreated, " +
                    "mail_from, " +
                    "mail_to, " +
                    "subject, " +
                    "body, " +
                    "incimages, " +
                    "usehtml, " +
                    "read, " +
                    "deleted) " +
                    "VALUES (" +
                    "nextval('seq'), " +
                    "?, " +
                    "?, " +
                    "?, " +
                    "?, " +
                    "?, " +
                    "?, " +
                    "?, " +
                    "?, " +
                    "?, " +
                    "?, " +
                    "?)",
                mailItem.folder.id, mailItem.from, mailItem.id, mailItem.body,
                mailItem.subject,
                mailItem.forwardable, mailItem.repliable, mailItem.deleted,
                mailItem.read, mailItem.starred,
                mailItem.flagged);
        }
    }

    /**
     * Draws from the sequence 'seq', which mail_id also uses, so member and mail ids never repeat
     * across the two tables.
     */
    private long nextMemberId() {
        return jdbcTemplate.queryForObject("SELECT nextval('seq')", Long.class);
    }

    /**
     * Deletes every property row, then inserts DATABASE_VERSION set to the newest changeset,
     * followed by the caller's entries; the list capacity is sized with one extra slot for that
     * entry.
     */
    private void writeProperties(Map<String, String> properties) {
        jdbcTemplate.update("DELETE FROM property");

        List<Map.Entry<String, String>> entries = new ArrayList<>
            (properties.size() + 1);

        entries.add(
            new AbstractMap.SimpleImmutableEntry<>("DATABASE_VERSION",
                                                   versions[versions.length - 1]));

        for (Map.Entry<String, String> entry : properties.entrySet()) {
            // Null keys are dropped; null values are kept and written as SQL NULL.
            if (entry.getKey() == null) {
                continue;
            }
            entries.add(entry);
        }

        jdbcTemplate.batchUpdate("INSERT INTO property (code, value) VALUES (?, ?)",
                       new org.springframework.jdbc.core.BatchPreparedStatementSetter() {
                           @Override
                           public void setValues(PreparedStatement ps, int i)
                               throws SQLException {
                               ps.setString(1, entries.get(i).getKey());
                               String value = entries.get(i).getValue();
                               if (value == null) {
                                   // Type 0 is java.sql.Types.NULL.
                                   ps.setNull(2, 0);
                               } else {
                                   ps.setString(2, value);
                               }
                           }

                           @Override
                           public int getBatchSize() {
                               // All entries go out as a single batch.
                               return entries.size();
                           }
                       });
    }

    /**
     * If any legacy name exists as a file in the app files directory, each such file is moved into
     * databaseDirectory; mkdirs() is true when it creates the directory and isDirectory() covers
     * the case where it already exists. A failed rename makes checkState throw and aborts
     * construction.
     */
    private static DataSource createDataSource() {
        if (databaseFileExists()) {
            for (String filename : legacyFiles) {
                File file = new File(AndroidConstants.filesDirectory, filename);
                if (file.isFile()) {
                    if (databaseDirectory.mkdirs() || databaseDirectory
                        .isDirectory()) {
                        com.google.common.base.Preconditions.checkState(file.renameTo(new File(databaseDirectory,
                                                                filename)));
                    }
                }
            }
        }

        return createH2DataSource(databaseDirectory.getAbsolutePath(),
                                  databasePassword,
                                  databasePassword);
    }

    /**
     * Tries three passwords in turn: databasePassword as is; the one derived again from the stored
     * key, re-encrypting to databasePassword if it opens; otherwise it assumes the "null" prefix
     * and re-encrypts from that. Errors are only logged, so migrate continues and later queries
     * fail if the password is still wrong.
     */
    private void resolvePassword() {
        try {
            if (isAccessible(databasePassword)) {
                // nothing to do
                return;
            }

            String key = PreferenceStorage.get(passwordKeyName);
            String password = encryptPassword
                (AndroidConstants.getString(R.string.activationID), key);
            if (isAccessible(password)) {
                changePassword(password);
                return;
            }

            changePassword(encryptPassword("null", key));
        } catch (Throwable e) {
            log.error(e);
        }
    }

    /**
     * Opens a separate data source just for this check. It returns false only when the failure's
     * stack trace contains 90049; any other error is rethrown.
     */
    private boolean isAccessible(String password) {
        try {
            new JdbcTemplate(
                createH2DataSource
                    (databaseDirectory.getAbsolutePath(), password, password))
                .execute("SHOW TABLES");
            return true;
        } catch (Throwable e) {
            if (!com.google.common.base.Throwables.getStackTraceAsString(e).contains("90049")) {
                throw e;
            }
            return false;
        }
    }

    private void changePassword(String password) throws SQLException {
        final String databaseDirectoryAbsolutePath = databaseDirectory
            .getAbsolutePath();

        // The file cipher is switched from the old password to databasePassword first, so the
        // login below uses databasePassword as the file part and the old password as the user
        // part.
        ChangeFileEncryption.execute(databaseDirectoryAbsolutePath,
                                     blankFirst,
                                     "AES",
                                     password.toCharArray(),
                                     databasePassword.toCharArray(),
                                     false);

        // Then the stored user password is changed to match, so later logins can use
        // databasePassword for both parts.
        new JdbcTemplate(createH2DataSource(databaseDirectoryAbsolutePath,
                                              databasePassword, password))
            .execute("ALTER USER mfm_user SET PASSWORD '" + databasePassword + "'");
    }

    private static DataSource createH2DataSource(String path,
                                                 String keyPassword,
                                                 String userPassword) {
        try {
            // Loading the class registers the H2 driver with DriverManager, which
            // DriverManagerDataSource relies on.
            Class.forName("org.h2.Driver");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // H2 takes the file password and the user password separated by a space
        return new DriverManagerDataSource("jdbc:h2:" + blankFirst + path
                                                + "/mfm;FILE_LOCK=FS;PAGE_SIZE"
                                                + "=4096;CACHE_SIZE=8192;"
                                                + "CIPHER=AES;WRITE_DELAY=500;"
                                                + "DB_CLOSE_DELAY=-1",
                                            "",
                                            keyPassword + " "
                                                + userPassword);
    }

    /**
     * Uses DES in ECB mode with no IV, so the same prefix and key always give the same Base64
     * text. DESKeySpec uses the first 8 bytes of the key and throws if there are fewer; every
     * checked exception is rethrown unchecked.
     */
    private static String encryptPassword(String prefix, String key) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");

            SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE,
                        skf.generateSecret(
                            new DESKeySpec(key.getBytes(com.google.common.base.Charsets.UTF_8))));

            byte[] padded = cipher
                .doFinal((prefix + "strings_password").getBytes(com.google.common.base.Charsets.UTF_8));

            return LangUtils.normalize(Base64Codec.encode(padded) + blankFirst);
        } catch (Exception e) {
            throw com.google.common.base.Throwables.propagate(e);
        }
    }

    /**
     * True if any legacy name exists as a file in the app files directory.
     */
    private static boolean databaseFileExists() {
        for (String filename : legacyFiles) {
            if (new File(AndroidConstants.filesDirectory, filename).isFile()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A failed shutdown is only logged, so the files are still deleted.
     */
    private void shutdownDatabase() {
        try {
            jdbcTemplate.execute("SHUTDOWN IMMEDIATELY");
        } catch (Throwable e) {
            log.warn(e);
        }

        for (String filename : legacyFiles) {
            FileIoUtils.delete(new File(databaseDirectory, filename));
        }
    }

    private void applyChangesets(final String currentVersion) {
        // A null or blank version yields -1, so every changeset runs; a version that is not in the
        // list also yields -1.
        final int currentIndex = StringUtils.isBlank(currentVersion) ? -1 :
                                    ArrayUtils.indexOf(versions, currentVersion);
        transactionTemplate
            .execute(tx -> applyChangesetsFrom(currentIndex, currentVersion, tx));
    }

    private Void applyChangesetsFrom(int currentIndex,
                                     String currentVersion,
                                     TransactionStatus tx) {
        String lastChangesetName;
        // Each asset is executed as one SQL string, in sorted order, starting after the current
        // index.
        for (int i = currentIndex + 1; i < versions.length; i++) {
            jdbcTemplate.execute(
                AndroidUtils.readAsset(changesetsDirectory + "/" + versions[i] + ".sql"));
        }

        lastChangesetName = versions[versions.length - 1];
        // Null inserts the version row, a different version updates it, and an equal one leaves it
        // alone. Example: stored "1.0" is normalized to "", so the index is -1, every changeset
        // runs, and the UPDATE branch is taken because "" is not null.
        if (currentVersion == null) {
            jdbcTemplate.update("INSERT INTO property (code, value)" +
                               " VALUES ('DATABASE_VERSION', '"
                               + lastChangesetName + "')");
        } else if (!lastChangesetName.equals(currentVersion)) {
            jdbcTemplate.update("UPDATE property SET value = '"
                               + lastChangesetName + "' "
                               + "WHERE code = 'DATABASE_VERSION'");
        }
        return null;
    }

    // maps legacy version numbers onto changeset names
    private static String normalizeVersion(String version) {
        // A blank version counts as none, so every changeset is applied.
        if (version.equals("1.0")) {
            version = "";
        }
        // Applying starts with the changeset after 3.10.
        if (version.equals("1.1")) {
            version = "3.10";
        }
        return version;
    }

    /**
     * Returns the value of the first matching row, or null when there is none.
     */
    private String getCurrentVersion() {
        List<String> versions = jdbcTemplate.query(
            "SELECT value FROM property WHERE code = 'DATABASE_VERSION'",
            (rs, rowNum) -> mapVersion(rs, rowNum));
        return versions.isEmpty() ? null : versions.get(0);
    }

    private static String mapVersion(ResultSet rs, int rowNum)
        throws SQLException {
        return rs.getString("value");
    }

    /**
     * Runs during static initialization, so AppContextHolder.context must already be set when this
     * class loads. substringBefore leaves names without ".sql" unchanged, and an IOException is
     * rethrown unchecked.
     */
    private static String[] listChangesets() {
        String[] files;
        try {
            files = AppContextHolder.context.getAssets().list(changesetsDirectory);
        } catch (IOException e) {
            throw com.google.common.base.Throwables.propagate(e);
        }
        for (int j = 0; j < files.length; j++) {
            files[j] = StringUtils.substringBefore(files[j], ".sql");
        }
        Arrays.sort(files, changesetComparator);
        return files;
    }
}
