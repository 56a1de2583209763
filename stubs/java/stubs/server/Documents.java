// Stand-in for the middleware's EDocumentsService: monthly statements and yearly tax documents of the member, as PDF files.
package stubs.server;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stubs.server.Bank.Account;
import stubs.server.Bank.Member;
import stubs.server.Bank.Txn;
import stubs.server.StandInServer.Reply;
import stubs.server.StandInServer.Request;

import static stubs.server.StandInServer.obj;

final class Documents {
    /** How far back the member's documents go. */
    static final int HISTORY_MONTHS = 24;
    private static final int PAGE_MONTHS = 6;

    private Documents() {
    }

    static Reply handle(Member m, String path, Request r) {
        LocalDate start = r.query.containsKey("startdate") ? LocalDate.parse(r.query.get("startdate").substring(0, 10)) : LocalDate.now().minusMonths(PAGE_MONTHS);
        YearMonth first = YearMonth.now().minusMonths(HISTORY_MONTHS);
        if (path.equals("Statements")) {
            ObjectNode n = obj().put("HasMore", YearMonth.from(start).isAfter(first));
            ArrayNode list = n.putArray("Statements");
            for (YearMonth ym = YearMonth.now().minusMonths(1); !ym.isBefore(YearMonth.from(start)) && !ym.isBefore(first); ym = ym.minusMonths(1)) {
                list.addObject().put("DocumentId", "ST" + ym).put("IssueDate", ym.atEndOfMonth().plusDays(1).toString())
                        .put("Name", ym.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.US)) + " Statement");
            }
            return Reply.json(n);
        }
        if (path.equals("TaxDocuments")) {
            ObjectNode n = obj().put("HasMore", start.getYear() > first.getYear());
            ArrayNode list = n.putArray("TaxDocuments");
            for (int y = LocalDate.now().getYear() - 1; y >= Math.max(start.getYear(), first.getYear()); y--) {
                list.addObject().put("DocumentId", "TX" + y).put("IssueDate", LocalDate.of(y + 1, 1, 31).toString()).put("Code", "1099-INT");
            }
            return Reply.json(n);
        }
        if (path.equals("DocumentFileById")) {
            String id = String.valueOf(r.query.get("id"));
            List<String> lines;
            if (id.startsWith("ST")) {
                lines = statement(m, YearMonth.parse(id.substring(2)));
            } else if (id.startsWith("TX")) {
                lines = taxForm(m, Integer.parseInt(id.substring(2)));
            } else {
                return Reply.error("GeneralError", "404", "The document was not found.");
            }
            return new Reply(200, "application/pdf", pdf(lines));
        }
        return Reply.fail(404, "NotFound", "EDocumentsService has no " + path);
    }

    private static List<String> statement(Member m, YearMonth month) {
        List<String> lines = new ArrayList<>();
        lines.add(IwsService.FI_NAME + " - Statement for " + month.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.US)));
        lines.add("Member " + m.displayName + ", number " + m.number);
        for (Account a : m.accounts) {
            lines.add("");
            lines.add(a.name + " " + a.id);
            for (int i = a.transactions.size() - 1; i >= 0; i--) {
                Txn t = a.transactions.get(i);
                if (YearMonth.from(t.date).equals(month)) {
                    lines.add("  " + t.date + "  " + t.description + "  " + Bank.money(t.amount) + "  balance " + Bank.money(t.runningBalance));
                }
            }
        }
        return lines;
    }

    private static List<String> taxForm(Member m, int year) {
        BigDecimal interest = BigDecimal.ZERO;
        for (Account a : m.accounts) {
            for (Txn t : a.transactions) {
                if (t.date.getYear() == year && t.description.startsWith("Dividend")) {
                    interest = interest.add(t.amount);
                }
            }
        }
        return List.of(IwsService.FI_NAME + " - Form 1099-INT for " + year, "Recipient " + m.displayName + ", member " + m.number,
                "Interest income: " + Bank.money(interest));
    }

    /** A one-page PDF with the lines as text. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 10 Tf 40 800 Td 14 TL\n");
        for (String line : lines) {
            text.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        }
        text.append("ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.toString().getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + text + "\nendstream",
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int start = out.size();
        write(out, xref + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        out.writeBytes(s.getBytes(StandardCharsets.ISO_8859_1));
    }
}
