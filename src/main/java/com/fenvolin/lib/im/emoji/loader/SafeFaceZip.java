/*
 * Installs a face resource ZIP in two phases. prepare unpacks it into a randomly named staging
 * directory beside the target, finds the folder holding emoji_group.json and runs the caller's
 * Validator. commit then moves any existing target aside as a backup, renames the resource folder
 * into place and calls the Committer. If a commit step fails, commit deletes the newly placed
 * directory, renames the backup back and removes staging, and it reports rollback or cleanup
 * failures to a Listener, which by default prints to standard error. The install overloads chain
 * both phases, and FileOps lets callers swap the rename and delete calls used by commit.
 */
package com.fenvolin.lib.im.emoji.loader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Transactional installer for face resource packages. */
public final class SafeFaceZip {
    /**
     * Cap on bytes written across all entries together, 100 × 1024 × 1024 = 104,857,600; unzip
     * aborts as soon as the running sum passes it.
     */
    private static final long MAX_ZIP_BYTES = 100L * 1024L * 1024L;
    /**
     * Counts every entry read, including directories and skipped metadata entries.
     */
    private static final int MAX_ZIP_ENTRIES = 10_000;
    /**
     * Default operations backed by File.renameTo and File.delete, which report failure by
     * returning false.
     */
    private static final FileOps FILE_OPS = new FileOps() {
        @Override
        public boolean rename(File source, File target) {
            return source.renameTo(target);
        }

        @Override
        public boolean delete(File target) {
            return target.delete();
        }
    };
    /**
     * report also falls back to this listener when a caller's listener throws.
     */
    private static final Listener ERRORS = msg -> System.err.println("表情安装失败：" + msg);

    /**
     * Receives the resolved resource folder; returning false or throwing makes prepare discard
     * staging and return null.
     */
    public interface Validator {
        boolean validate(File resourceDir);
    }

    /**
     * Runs after the new directory is already at the target path; returning false or throwing
     * makes commit undo the rename and restore any backup.
     */
    public interface Committer {
        boolean commit(File installedGroupDir);
    }

    /** Abstracts the file operations used while installing and rolling back. */
    public interface FileOps {
        boolean rename(File source, File target);
        boolean delete(File target);
    }

    public interface Listener {
        void onError(String message);
    }

    /**
     * resource is the staging directory itself when emoji_group.json sits at the ZIP root,
     * otherwise the single top-level folder inside it.
     */
    private static final class PreparedInstall {
        final File stage;
        final File resource;

        PreparedInstall(File stage, File resource) {
            this.stage = stage;
            this.resource = resource;
        }
    }

    /**
     * The committer always accepts, so the result depends only on unpacking, validation and the
     * renames.
     */
    public static synchronized boolean install(File zip, File targetDir, Validator validator) {
        return install(zip, targetDir, validator, installed -> true);
    }

    /**
     * When prepare fails, the target is never touched and false is returned.
     */
    public static boolean install(File zip, File targetDir, Validator validator, Committer committer) {
        PreparedInstall prepared = prepare(zip, targetDir, validator);
        return prepared != null && commit(prepared, targetDir, committer);
    }

    /**
     * The supplied FileOps and Listener are used only by commit; prepare still removes its staging
     * directory through the default operations.
     */
    public static boolean install(File zip, File targetDir, Validator validator, Committer committer,
                                  FileOps fileOps, Listener listener) {
        PreparedInstall prepared = prepare(zip, targetDir, validator);
        return prepared != null && commit(prepared, targetDir, committer, fileOps, listener);
    }

    /** Unpacks the package into a staging directory next to the target and validates it. */
    public static PreparedInstall prepare(File zip, File targetDir, Validator validator) {
        if (zip == null || targetDir == null || validator == null) return null;
        File parent = targetDir.getParentFile();
        // Staging is created in the target's parent so the later rename into targetDir happens
        // within one directory.
        if (parent == null || (!parent.exists() && !parent.mkdirs())) return null;
        File stage = new File(parent, ".face-stage-" + UUID.randomUUID());
        try {
            if (!stage.mkdirs()) throw new IOException("Cannot create staging directory");
            unzip(zip, stage);
            // A ZIP with emoji_group.json at the top gives resource = stage; one whose only
            // top-level item is folder pack gives stage/pack; two top-level folders throw.
            File resource = new File(stage, "emoji_group.json").isFile() ? stage : singleResourceRoot(stage);
            if (!new File(resource, "emoji_group.json").isFile() || !validator.validate(resource))
                throw new IOException("Invalid face resources");
            return new PreparedInstall(stage, resource);
        } catch (Exception ignored) {
            delete(stage, FILE_OPS);
            return null;
        }
    }

    /** Installs a package already accepted by {@link #prepare}, then runs the caller's state commit. */
    public static boolean commit(PreparedInstall pending, File targetDir, Committer committer) {
        return commit(pending, targetDir, committer, FILE_OPS, ERRORS);
    }

    public static boolean commit(PreparedInstall pending, File targetDir, Committer committer,
                                 FileOps fileOps, Listener listener) {
        if (pending == null || targetDir == null || committer == null) return false;
        File parent = targetDir.getParentFile();
        File stage = pending.stage;
        File resource = pending.resource;
        // The backup is a randomly named sibling of the target so it can be renamed straight back.
        File backup = new File(parent, ".face-backup-" + UUID.randomUUID());
        boolean hadBackup = false, committed = false;
        try {
            hadBackup = targetDir.exists();
            if (hadBackup && !fileOps.rename(targetDir, backup)) {
                // The old resources were not moved away, so there is nothing to restore.
                hadBackup = false;
                throw new IOException("Cannot preserve old resources");
            }
            if (!fileOps.rename(resource, targetDir))
                throw new IOException("Cannot commit face resources");
            // From here on the target path holds new files, so a rollback must delete them before
            // the backup can return.
            committed = true;
            if (!committer.commit(targetDir)) throw new IOException("Cannot commit face state");
        } catch (Exception fatal) {
            // Rollback runs in finally so it still happens if reporting throws; the method then
            // returns false.
            try {
                report(listener, "install 安装事务失败：" + fatal.getClass().getSimpleName());
            } finally {
                // rolled is true when nothing new was placed, or when the new directory was fully
                // deleted; the backup is renamed back only then, otherwise it is left in place and
                // its path reported.
                boolean rolled = !committed || cleanup(targetDir, fileOps, listener);
                if (hadBackup && (!rolled || !restore(backup, targetDir, fileOps)))
                    report(listener, "rollback 回滚失败，原包保留：" + backup.getAbsolutePath());
                cleanup(stage, fileOps, listener);
            }
            return false;
        } catch (Throwable fatal) {
            boolean rolled = !committed || cleanup(targetDir, fileOps, listener);
            if (hadBackup && (!rolled || !restore(backup, targetDir, fileOps)))
                report(listener, "rollback 回滚失败，原包保留：" + backup.getAbsolutePath());
            cleanup(stage, fileOps, listener);
            throw fatal;
        }
        // When resource was the staging directory itself, it was renamed away, so this cleanup
        // finds nothing and succeeds.
        cleanup(stage, fileOps, listener);
        cleanup(backup, fileOps, listener);
        return true;
    }

    /**
     * listFiles returns null for a non-directory or on I/O error, which also ends in the
     * exception.
     */
    private static File singleResourceRoot(File stage) throws IOException {
        File[] children = stage.listFiles();
        if (children != null && children.length == 1 && children[0].isDirectory()) return children[0];
        throw new IOException("Ambiguous resource root");
    }

    private static void unzip(File zip, File stage) throws IOException {
        // The trailing separator stops a sibling path that merely shares the prefix from passing
        // the containment check.
        String root = stage.getCanonicalPath() + File.separator;
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry; byte[] buffer = new byte[8192]; long total = 0; int entries = 0;
            while ((entry = zin.getNextEntry()) != null) {
                if (++entries > MAX_ZIP_ENTRIES) throw new IOException("Too many ZIP entries");
                String name = entry.getName();
                File output = new File(stage, name);
                // Rejects absolute names, names containing the backslash sequence, and names such
                // as ../x whose canonical path leaves the staging root.
                if (name.startsWith("/") || name.contains("\\\\") || !output.getCanonicalPath().startsWith(root))
                    throw new IOException("Unsafe ZIP path");
                // Metadata entries are skipped only after the path check, so they still count
                // toward the entry limit.
                if (name.contains("__MACOSX/") || output.getName().startsWith("._") || output.getName().equals(".DS_Store")) continue;
                if (entry.isDirectory()) {
                    if (!output.isDirectory() && !output.mkdirs()) throw new IOException("Cannot create directory");
                    continue;
                }
                File parent = output.getParentFile();
                // Archives may omit directory entries, so parents are created on demand.
                if (!parent.isDirectory() && !parent.mkdirs()) throw new IOException("Cannot create parent directory");
                try (FileOutputStream fos = new FileOutputStream(output)) {
                    int len;
                    while ((len = zin.read(buffer)) != -1) {
                        // total is never reset between entries, so the limit applies to the
                        // archive as a whole.
                        total += len;
                        if (total > MAX_ZIP_BYTES) throw new IOException("Expanded ZIP too large");
                        fos.write(buffer,0,len);
                    }
                }
            }
        }
    }

    /** Moves the backup back into place; returns false if that fails. */
    private static boolean restore(File backup, File target, FileOps fileOps) {
        // Exceptions from a caller's FileOps count as a failed restore.
        try { return fileOps.rename(backup, target); } catch (Exception ignored) { return false; }
    }

    /** Deletes the path; reports and returns false when it cannot be removed. */
    private static boolean cleanup(File path, FileOps fileOps, Listener listener) {
        // A throwing delete is treated like a false result: the path is reported as left behind.
        try { if (delete(path, fileOps)) return true; } catch (Exception ignored) {}
        report(listener, "cleanup 清理失败，待回收：" + path.getAbsolutePath());
        return false;
    }

    /** Reports to the listener, falling back to the default listener if it throws. */
    private static void report(Listener listener, String message) {
        // A null listener also throws here and so falls back to the default one.
        try { listener.onError(message); } catch (Exception ignored) { ERRORS.onError(message); }
    }

    /** Deletes the path recursively through the given file operations. */
    private static boolean delete(File path, FileOps fileOps) {
        // A missing path counts as deleted, so cleanup of something already renamed away succeeds.
        if (!path.exists()) return true;
        File[] children = path.listFiles();
        boolean ok = true;
        // Children go first because a directory must be empty before it can be removed; &= keeps
        // deleting the remaining children after one fails.
        if (children != null) for (File child : children) ok &= delete(child, fileOps);
        // The directory itself is removed only if every child was.
        return ok && fileOps.delete(path);
    }
}
