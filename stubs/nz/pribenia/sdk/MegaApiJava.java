// Stand-in for the cloud SDK's class MegaApiJava, working on a local folder: the cloud is a folder with accounts.txt and one folder per account.
package nz.pribenia.sdk;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.Stream;
import java.util.zip.CRC32;

/**
 * The cloud folder is the system property nz.pribenia.sdk.cloud, else "cloud" under the base path. Its accounts.txt
 * holds one line per account: "email password [two-step-code|-] [quota bytes, K/M/G/T suffix allowed]". An account's
 * files are in cloud/email/, its rubbish in cloud/email/.rubbish; sessions.txt keeps "token email" per session.
 * Requests and transfers run one at a time on a background thread, which also makes every callback.
 */
public class MegaApiJava {
    public static final int USER_ATTR_FIRSTNAME = 1, USER_ATTR_LASTNAME = 2;
    private static final int ACCESS_READ = 0, ACCESS_OWNER = 3, LOG_ERROR = 1, LOG_INFO = 3;
    private static final long DEFAULT_QUOTA = 20L << 30;
    private static final List<MegaLoggerInterface> loggers = new CopyOnWriteArrayList<>();
    private static final Map<String, Long> crcs = new ConcurrentHashMap<>();
    private static volatile int logLevel = LOG_INFO;

    private final File cloud;
    /**
     * One thread serves requests and transfers alike, so a long copy holds back every later
     * request, unlike the SDK, whose requests go on while files transfer.
     */
    private final ThreadPoolExecutor worker = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(), r -> {
                Thread t = new Thread(r, "cloud-sdk");
                t.setDaemon(true);
                return t;
            });
    private final Map<Long, File> handles = new ConcurrentHashMap<>();
    private final Set<MegaTransfer> transfers = ConcurrentHashMap.newKeySet();
    private volatile String email, session;
    private volatile File root;
    private volatile boolean fetched;

    private interface Work {
        int run(MegaRequest request) throws IOException;
    }

    /**
     * appKey, userAgent and processor are ignored here, unlike the SDK, which uses the first two
     * on its server requests and keeps its local cache under basePath; here basePath only locates
     * the cloud folder.
     */
    public MegaApiJava(String appKey, String userAgent, String basePath, MegaGfxProcessor processor) {
        String dir = System.getProperty("nz.pribenia.sdk.cloud");
        cloud = (dir != null ? new File(dir)
                : new File(basePath != null ? basePath : System.getProperty("java.io.tmpdir"), "cloud")).getAbsoluteFile();
        worker.allowCoreThreadTimeOut(true);
    }

    public static void addLoggerObject(MegaLoggerInterface logger) {
        loggers.add(logger);
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    private static void log(int level, String message) {
        if (level > logLevel) return;
        String time = new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
        for (MegaLoggerInterface l : loggers) l.log(time, level, "sdk/MegaApiJava", message);
    }

    /** Transfers are local copies, so the connection method has nothing to choose. */
    public void setDownloadMethod(int method) {
    }

    /**
     * The upload method is ignored too, unlike the SDK, where it chooses how upload connections
     * are made.
     */
    public void setUploadMethod(int method) {
    }

    private void request(String name, MegaRequestListenerInterface l, boolean needsLogin, Work work) {
        worker.execute(() -> {
            MegaRequest r = new MegaRequest();
            if (l != null) l.onRequestStart(this, r);
            int e;
            try {
                e = needsLogin && root == null ? MegaError.API_ESID : work.run(r);
            } catch (Exception x) {
                log(LOG_ERROR, name + ": " + x);
                e = MegaError.API_EFAILED;
            }
            log(LOG_INFO, name + " finished: " + e);
            if (l != null) l.onRequestFinish(this, r, new MegaError(e));
        });
    }

    private void transfer(MegaTransfer t, MegaTransferListenerInterface l, Work work) {
        transfers.add(t);
        worker.execute(() -> {
            l.onTransferStart(this, t);
            int e;
            try {
                e = t.isCancelled() ? MegaError.API_EINCOMPLETE : root == null ? MegaError.API_ESID : work.run(null);
            } catch (Exception x) {
                log(LOG_ERROR, "transfer " + t.getFileName() + ": " + x);
                e = MegaError.API_EFAILED;
            }
            transfers.remove(t);
            log(LOG_INFO, "transfer " + t.getFileName() + " finished: " + e);
            l.onTransferFinish(this, t, new MegaError(e));
        });
    }

    // ---- accounts and sessions

    private List<String> lines(String name) throws IOException {
        File f = new File(cloud, name);
        return f.isFile() ? Files.readAllLines(f.toPath()) : new ArrayList<>();
    }

    /** The accounts.txt fields of the account with this e-mail address, or null. */
    private String[] account(String mail) throws IOException {
        for (String line : lines("accounts.txt")) {
            String[] a = line.trim().split("\\s+");
            if (a.length >= 2 && a[0].equalsIgnoreCase(mail)) return a;
        }
        return null;
    }

    private void editSessions(String add, String removeToken) throws IOException {
        synchronized (MegaApiJava.class) {
            List<String> lines = lines("sessions.txt");
            if (removeToken != null) lines.removeIf(s -> s.startsWith(removeToken + " "));
            if (add != null) lines.add(add);
            Files.write(new File(cloud, "sessions.txt").toPath(), lines);
        }
    }

    private void start(String mail, String token) {
        email = mail;
        session = token;
        root = new File(cloud, mail);
        fetched = false;
        handles.clear();
        new File(root, ".rubbish").mkdirs();
    }

    public void login(String email, String password, MegaRequestListenerInterface l) {
        login("login", email, password, null, l);
    }

    public void multiFactorAuthLogin(String email, String password, String pin, MegaRequestListenerInterface l) {
        login("multiFactorAuthLogin", email, password, pin, l);
    }

    private void login(String name, String mail, String password, String pin, MegaRequestListenerInterface l) {
        request(name, l, false, r -> {
            String[] a = account(mail);
            if (a == null || !a[1].equals(password)) return MegaError.API_ENOENT;
            String code = a.length > 2 && !a[2].equals("-") ? a[2] : null;
            if (code != null && pin == null) return MegaError.API_EMFAREQUIRED;
            if (code != null && !code.equals(pin)) return MegaError.API_EFAILED;
            String token = UUID.randomUUID().toString().replace("-", "");
            editSessions(token + " " + a[0], null);
            start(a[0], token);
            return MegaError.API_OK;
        });
    }

    public void fastLogin(String session, MegaRequestListenerInterface l) {
        request("fastLogin", l, false, r -> {
            String mail = null;
            for (String line : lines("sessions.txt")) {
                if (session != null && line.startsWith(session + " ")) mail = line.substring(session.length() + 1);
            }
            String[] a = mail == null ? null : account(mail);
            if (a == null) return MegaError.API_ESID;
            start(a[0], session);
            return MegaError.API_OK;
        });
    }

    /** The session that fastLogin accepts, or null when not logged in. */
    public String dumpSession() {
        return session;
    }

    public void logout() {
        try {
            if (session != null) editSessions(null, session);
        } catch (IOException e) {
            log(LOG_ERROR, "logout: " + e);
        }
        for (MegaTransfer t : transfers) t.cancel();
        email = null;
        session = null;
        root = null;
        fetched = false;
        handles.clear();
    }

    // ---- nodes

    private static long hash(String s) {
        return UUID.nameUUIDFromBytes(s.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() >>> 16;
    }

    private long handle(File f) {
        return hash(email + ":" + root.toPath().relativize(f.toPath()));
    }

    private List<File> walk(File dir) {
        List<File> out = new ArrayList<>();
        try (Stream<Path> s = Files.walk(dir.toPath())) {
            s.forEach(p -> out.add(p.toFile()));
        } catch (Exception e) {
            log(LOG_ERROR, "walk " + dir + ": " + e);
        }
        return out;
    }

    private long used() {
        return walk(root).stream().filter(File::isFile).mapToLong(File::length).sum();
    }

    private long quota() throws IOException {
        String[] a = account(email);
        if (a == null || a.length < 4) return DEFAULT_QUOTA;
        String q = a[3];
        int unit = "KMGT".indexOf(Character.toUpperCase(q.charAt(q.length() - 1))) + 1;
        return Long.parseLong(unit > 0 ? q.substring(0, q.length() - 1) : q) << (10 * unit);
    }

    /** True when the node is an existing file or folder of the logged-in account. */
    private boolean own(MegaNode node) {
        File r = root;
        return node != null && r != null && node.file.exists() && node.file.toPath().startsWith(r.toPath());
    }

    private MegaNode node(File file) {
        File f = file.toPath().toFile(); // drops a trailing or doubled "/"
        if (root == null || !f.exists()) return null;
        long handle = handle(f);
        handles.put(handle, f);
        long mtime = f.lastModified() / 1000, ctime = mtime;
        try {
            ctime = Files.readAttributes(f.toPath(), BasicFileAttributes.class).creationTime().to(TimeUnit.SECONDS);
        } catch (IOException ignored) {
        }
        boolean folder = f.isDirectory();
        return new MegaNode(f, folder, handle, folder ? 0 : f.length(), mtime, ctime, folder ? null : fingerprint(f));
    }

    /** Fingerprint "crc:size:mtime"; the CRC32 of the content is remembered per path, size and mtime. */
    private static String fingerprint(File f) {
        String key = f.getPath() + ":" + f.length() + ":" + f.lastModified() / 1000;
        Long crc = crcs.get(key);
        if (crc == null) {
            CRC32 c = new CRC32();
            try (InputStream in = new FileInputStream(f)) {
                byte[] buf = new byte[1 << 16];
                for (int n; (n = in.read(buf)) > 0; ) c.update(buf, 0, n);
            } catch (IOException e) {
                return null;
            }
            crcs.put(key, crc = c.getValue());
        }
        return String.format(Locale.US, "%08x", crc) + key.substring(f.getPath().length());
    }

    public String getCRCFromFingerprint(String fingerprint) {
        int i = fingerprint == null ? -1 : fingerprint.indexOf(':');
        return i < 0 ? "" : fingerprint.substring(0, i);
    }

    public void fetchNodes(MegaRequestListenerInterface l) {
        request("fetchNodes", l, true, r -> {
            handles.clear();
            List<File> all = walk(root);
            r.totalBytes = all.size();
            for (File f : all) {
                handles.put(handle(f), f);
                if (++r.transferredBytes % 100 == 0 && l != null) l.onRequestUpdate(this, r);
            }
            if (l != null) l.onRequestUpdate(this, r);
            fetched = true;
            return MegaError.API_OK;
        });
    }

    public boolean isFilesystemAvailable() {
        return root != null && fetched;
    }

    public void invalidateCache() {
        fetched = false;
        handles.clear();
    }

    /**
     * Always an empty list in this stub, unlike the SDK, which returns the folders that other
     * users share with this one.
     */
    public ArrayList<MegaNode> getInShares() {
        return new ArrayList<>();
    }

    public ArrayList<MegaNode> getChildren(MegaNode parent) {
        ArrayList<MegaNode> out = new ArrayList<>();
        File[] files = own(parent) ? parent.file.listFiles() : null;
        if (files == null) return out;
        Arrays.sort(files);
        File rubbish = new File(root, ".rubbish");
        for (File f : files) {
            MegaNode n = f.equals(rubbish) ? null : node(f);
            if (n != null) out.add(n);
        }
        return out;
    }

    /** A path such as "/a/b", from the account's root folder. */
    public MegaNode getNodeByPath(String path) {
        File r = root;
        if (r == null || path == null || Arrays.asList(path.split("/")).contains("..")) return null;
        return node(new File(r, path));
    }

    public MegaNode getNodeByHandle(long handle) {
        File f = handles.get(handle);
        if ((f == null || !f.exists()) && root != null) {
            for (File g : walk(root)) handles.put(handle(g), g);
            f = handles.get(handle);
        }
        return f == null ? null : node(f);
    }

    public MegaNode getRubbishNode() {
        return root == null ? null : node(new File(root, ".rubbish"));
    }

    /**
     * Only ACCESS_READ or ACCESS_OWNER come from this stub; the SDK's in-between levels for shared
     * nodes never arise here, as there are no shares.
     */
    public int getAccess(MegaNode node) {
        return own(node) && node.file.canWrite() ? ACCESS_OWNER : ACCESS_READ;
    }

    public void createFolder(String name, MegaNode parent, MegaRequestListenerInterface l) {
        request("createFolder", l, true, r -> {
            if (name == null || name.isEmpty() || name.contains("/")) return MegaError.API_EARGS;
            if (!own(parent) || !parent.isFolder()) return MegaError.API_ENOENT;
            File f = new File(parent.file, name);
            // The service keeps folders of one name side by side; this folder can't, so a folder already there is the result.
            if (!f.mkdir() && !f.isDirectory()) return f.exists() ? MegaError.API_EEXIST : MegaError.API_EFAILED;
            node(f);
            return MegaError.API_OK;
        });
    }

    /** A name taken in the new parent gets " (n)" added, as the folder cannot hold two entries of one name. */
    public void moveNode(MegaNode node, MegaNode newParent, MegaRequestListenerInterface l) {
        request("moveNode", l, true, r -> {
            if (!own(node) || !own(newParent) || !newParent.isFolder() || node.file.equals(root)) return MegaError.API_ENOENT;
            File to = new File(newParent.file, node.getName());
            for (int i = 1; to.exists(); i++) to = new File(newParent.file, node.getName() + " (" + i + ")");
            if (!node.file.renameTo(to)) return MegaError.API_EFAILED;
            node(to);
            return MegaError.API_OK;
        });
    }

    // ---- transfers

    /** Copies through a temporary file beside dst, reporting progress; mtime in milliseconds. */
    private int copy(File src, File dst, long mtime, MegaTransfer t, MegaTransferListenerInterface l) throws IOException {
        File tmp = File.createTempFile(".transfer", ".part", dst.getParentFile());
        try {
            try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[1 << 18];
                for (int n; (n = in.read(buf)) > 0; ) {
                    if (t.isCancelled()) return MegaError.API_EINCOMPLETE;
                    out.write(buf, 0, n);
                    t.transferredBytes += n;
                    l.onTransferUpdate(this, t);
                }
            }
            if (t.isCancelled()) return MegaError.API_EINCOMPLETE;
            tmp.setLastModified(mtime);
            Files.move(tmp.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return MegaError.API_OK;
        } finally {
            tmp.delete();
        }
    }

    /**
     * appData and startFirst are ignored here, unlike the SDK, which keeps appData on the transfer
     * and puts a startFirst upload at the head of its queue; this worker runs transfers in the
     * order they arrive.
     */
    public void startUpload(String localPath, MegaNode parent, String fileName, long mtime, String appData,
                            boolean isSourceTemporary, boolean startFirst, MegaCancelToken cancelToken,
                            MegaTransferListenerInterface l) {
        File src = localPath == null ? null : new File(localPath);
        String name = fileName != null ? fileName : src != null ? src.getName() : null;
        MegaTransfer t = new MegaTransfer(MegaTransfer.TYPE_UPLOAD, name, cancelToken);
        transfer(t, l, r -> {
            if (src == null || !src.isFile()) return MegaError.API_ENOENT;
            if (!own(parent) || !parent.isFolder()) return MegaError.API_EARGS;
            if (used() + src.length() > quota()) {
                l.onTransferTemporaryError(this, t, new MegaError(MegaError.API_EOVERQUOTA));
                return MegaError.API_EOVERQUOTA;
            }
            int e = copy(src, new File(parent.file, name), mtime * 1000, t, l);
            if (e == MegaError.API_OK && isSourceTemporary) src.delete();
            return e;
        });
    }

    /** localPath is the file to write, or a folder (existing or ending in "/") to write the node's name into. */
    public void startDownload(MegaNode node, String localPath, String customName, String appData, boolean startFirst,
                              MegaCancelToken cancelToken, int collisionCheck, int collisionResolution,
                              MegaTransferListenerInterface l) {
        // collisionCheck and collisionResolution are ignored, and copy replaces an existing
        // destination file, unlike the SDK, where they decide whether to overwrite that file or
        // rename one of the two; appData and startFirst are ignored as in startUpload.
        MegaTransfer t = new MegaTransfer(MegaTransfer.TYPE_DOWNLOAD, node == null ? null : node.getName(), cancelToken);
        transfer(t, l, r -> {
            if (!own(node) || node.isFolder()) return MegaError.API_ENOENT;
            if (localPath == null) return MegaError.API_EARGS;
            File dst = new File(localPath);
            if (localPath.endsWith("/") || dst.isDirectory()) dst = new File(dst, customName != null ? customName : node.getName());
            dst.getAbsoluteFile().getParentFile().mkdirs();
            return copy(node.file, dst.getAbsoluteFile(), node.getModificationTime() * 1000, t, l);
        });
    }

    public void cancelTransfer(MegaTransfer transfer) {
        if (transfer != null) transfer.cancel();
    }

    public void cancelTransfers(int type) {
        for (MegaTransfer t : transfers) if (t.type == type) t.cancel();
    }

    // ---- account

    public MegaUser getMyUser() {
        String mail = email;
        return mail == null ? null : new MegaUser(mail, hash(mail));
    }

    public void getAccountDetails(MegaRequestListenerInterface l) {
        request("getAccountDetails", l, true, r -> {
            r.details = new MegaAccountDetails(used(), quota());
            return MegaError.API_OK;
        });
    }

    /** First name: the part of the e-mail address before "@" up to its first "."; last name: the rest after that ".". */
    public void getUserAttribute(MegaUser user, int type, MegaRequestListenerInterface l) {
        // Unlike the SDK, which fetches the name stored on the user's account, the name here comes
        // only from the e-mail address, and an empty part ends in API_ENOENT.
        request("getUserAttribute", l, true, r -> {
            String mail = user == null ? null : user.getEmail();
            if (mail == null || (type != USER_ATTR_FIRSTNAME && type != USER_ATTR_LASTNAME)) return MegaError.API_EARGS;
            String local = mail.substring(0, Math.max(0, mail.indexOf('@')));
            int dot = local.indexOf('.');
            String text = type == USER_ATTR_FIRSTNAME ? (dot < 0 ? local : local.substring(0, dot)) : dot < 0 ? "" : local.substring(dot + 1);
            if (text.isEmpty()) return MegaError.API_ENOENT;
            r.text = text;
            return MegaError.API_OK;
        });
    }
}
