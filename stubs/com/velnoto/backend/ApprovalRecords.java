/*
 * Part of the stand-in for the organisation's backend (see BackendServer): what the records the
 * organisation saves and sends for approval, its activities (ActivityHandlers) and commonweal jobs
 * (JobHandlers), have in common: how their times are kept and read, the state and time filters of
 * their lists, the images their edit screens upload, and how they are sent for approval and deleted.
 */
package com.velnoto.backend;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

class ApprovalRecords {

    /** How activity and job times are kept and sent: the app reads them as "yyyy-MM-dd HH:mm". */
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    /** "yyyy-MM-dd HH:mm" with or without seconds, or null. */
    static LocalDateTime parse(String text) {
        if (text == null || text.length() < 16) {
            return null;
        }
        try {
            return LocalDateTime.parse(text.substring(0, 16), TIME);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /**
     * Whether a record is in the list's state: statetype 1 not approved (saved or refused), 2
     * awaiting approval, 3 running, 4 ended, 0 any.
     */
    static boolean inState(int stateType, int approval, boolean ended) {
        return stateType == 0
                || stateType == 1 && approval != 2 && approval != 3
                || stateType == 2 && approval == 2
                || stateType == 3 && approval == 3 && !ended
                || stateType == 4 && approval == 3 && ended;
    }

    /** The first moment of the list's time option, or null for all times. */
    static LocalDateTime periodStart(int timeType) {
        LocalDate today = LocalDate.now();
        switch (timeType) {
            case 1:
                return today.atStartOfDay();
            case 2:
                return today.with(DayOfWeek.MONDAY).atStartOfDay();
            case 3:
                return today.withDayOfMonth(1).atStartOfDay();
            case 4:
                return LocalDateTime.now().minusMonths(3);
            case 5:
                return LocalDateTime.now().minusMonths(6);
            case 6:
                return LocalDateTime.now().minusYears(1);
            default:
                return null;
        }
    }

    /** Whether a record beginning at the time given begins from the period start (null: any time). */
    static boolean beginsFrom(String beginTime, LocalDateTime from) {
        LocalDateTime begin = parse(beginTime);
        return from == null || begin != null && !begin.isBefore(from);
    }

    /**
     * Keeps the images of a saved record as the edit screen sends them (titleimage with its Base64
     * titleimagedata, the names in otherimages with their data in otherimagesdata, split by "{,}")
     * in the record's image table, and drops the record's images it no longer names.
     */
    static void saveImages(BackendData data, String table, String idField, String id, BackendServer.Request r) {
        saveImage(data, table, idField, id, r.str("titleimage"), r.str("titleimagedata"));
        String[] names = r.str("otherimages").isEmpty() ? new String[0] : r.str("otherimages").split(",");
        String[] files = r.str("otherimagesdata").split("\\{,\\}", -1);
        for (int i = 0; i < names.length; i++) {
            saveImage(data, table, idField, id, names[i], i < files.length ? files[i] : "");
        }
        List<String> kept = new ArrayList<>(Arrays.asList(names));
        kept.add(r.str("titleimage"));
        for (JSONObject image : data.where(table, idField, id)) {
            if (!kept.contains(image.getString("FileName"))) {
                data.delete(table, "FileName", image.getString("FileName"));
            }
        }
    }

    /** Keeps the data of an image the app uploads (a name sent without data is kept as it is). */
    static void saveImage(BackendData data, String table, String idField, String id, String fileName,
                                  String imageData) {
        if (fileName.isEmpty() || imageData.isEmpty()) {
            return;
        }
        JSONObject image = new JSONObject(true);
        image.put(idField, id);
        image.put("FileName", fileName);
        image.put("ImageData", imageData);
        data.delete(table, "FileName", fileName);
        data.insert(table, "FileName", image);
    }

    /** Sends a saved or refused record (an activity or a job, as noun names it) to the administrators for approval. */
    static JSONObject submit(JSONObject row, String noun) {
        if (row == null) {
            return BackendData.error(1, noun + "不存在");
        }
        int approval = row.getIntValue("IsApproval");
        if (approval == 2) {
            return BackendData.error(2, noun + "已提交审核，请等待审核结果");
        }
        if (approval == 3) {
            return BackendData.error(2, noun + "已审核通过");
        }
        row.put("IsApproval", 2);
        return BackendData.error(-1, "提交成功");
    }

    /** Deletes the organisation's own record and its images (table + "Image") unless it awaits approval or is approved. */
    static JSONObject delete(BackendData data, String table, String idField, String id, String companyId, String noun) {
        JSONObject row = data.find(table, idField, id);
        if (row == null || !row.getString("CompanyID").equals(companyId)) {
            return BackendData.error(1, noun + "不存在");
        }
        int approval = row.getIntValue("IsApproval");
        if (approval == 2 || approval == 3) {
            return BackendData.error(2, "已提交审核的" + noun + "不能删除");
        }
        data.delete(table, idField, id);
        data.delete(table + "Image", idField, id);
        return BackendData.error(-1, "删除成功");
    }

    private ApprovalRecords() {
    }

    /** Gives a job the backend stores its check-in QR picture (QRCodeImageIn): a QR code of the job's id. */
    static void checkInCode(BackendData data, JSONObject job) {
        String jobId = job.getString("JobID");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            BitMatrix matrix = new QRCodeWriter().encode(jobId, BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ImageIO.write(image, "png", png);
        } catch (WriterException | IOException e) {
            throw new IllegalStateException(e);
        }
        job.put("QRCodeImageIn", "qrcode_in_" + jobId + ".png");
        saveImage(data, "CommonwealJobQRCode", "JobID", jobId, job.getString("QRCodeImageIn"),
                Base64.getEncoder().encodeToString(png.toByteArray()));
    }
}
