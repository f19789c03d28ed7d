/*
 * Stand-in for the classroom PC that the teacher controller commands over UDP through SendService (a program on
 * another machine that can't be had here). It holds a class roster (id, name, group id) with each student's plus and
 * minus scores, and answers every datagram with the board, to the address it came from:
 *   {"cmd":"honor"}                               -> the board
 *   {"cmd":"comment","comment":N,"ids":[...]}     -> comment N applied to those students (comment1-6 add a point,
 *                                                    comment7-10 take one off, as CommentType's tips say), re-ranked,
 *                                                    then the board
 * The board: "Students" [{id,name,gId}] and EventHonor's fields: SortType (1, total score), StudentData
 * [{id,name,plusScore,subScore,sort}], StudentSort [{id,sort}], GroupData [{id,name,plusScore,subScore}], GroupSort
 * [{id,sort}], each list in roster order. Minus scores are held as negative numbers; ranks go by total score, equal
 * totals sharing a rank.
 */
package classroom;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClassroomPc {

    static class Student {
        final String id, name, gId;
        int plusScore, subScore;

        Student(String id, String name, String gId, int plusScore, int subScore) {
            this.id = id;
            this.name = name;
            this.gId = gId;
            this.plusScore = plusScore;
            this.subScore = subScore;
        }
    }

    private final DatagramSocket socket;
    private final Map<String, String> groups = new LinkedHashMap<>();
    private final List<Student> roster = new ArrayList<>();

    public ClassroomPc(int port) throws IOException {
        socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
        groups.put("1", "第1组");
        groups.put("2", "第2组");
        groups.put("3", "第3组");
        roster.add(new Student("101", "王芳", "1", 5, -1));
        roster.add(new Student("102", "李强", "1", 3, 0));
        roster.add(new Student("103", "张伟", "2", 6, -1));
        roster.add(new Student("104", "刘洋", "2", 2, -2));
        roster.add(new Student("105", "陈静", "2", 4, -2));
        roster.add(new Student("106", "杨帆", "3", 1, 0));
        roster.add(new Student("107", "赵敏", "3", 0, -2));
    }

    public int port() {
        return socket.getLocalPort();
    }

    public ClassroomPc start() {
        Thread thread = new Thread(this::serve, "classroom-pc");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    public void stop() {
        socket.close();
    }

    private void serve() {
        byte[] buf = new byte[65536];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                socket.receive(packet);
                String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                System.out.println("classroom PC <- " + text);
                JsonObject message = JsonParser.parseString(text).getAsJsonObject();
                if ("comment".equals(message.get("cmd").getAsString())) {
                    comment(message.get("comment").getAsInt(), message.getAsJsonArray("ids"));
                }
                byte[] reply = board().toString().getBytes(StandardCharsets.UTF_8);
                socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
            } catch (IOException | RuntimeException e) {
                if (!socket.isClosed()) {
                    System.out.println("classroom PC: " + e);
                }
            }
        }
    }

    synchronized void comment(int type, JsonArray ids) {
        for (JsonElement id : ids) {
            for (Student student : roster) {
                if (student.id.equals(id.getAsString())) {
                    if (type >= 1 && type <= 6) {
                        student.plusScore++;
                    } else if (type >= 7 && type <= 10) {
                        student.subScore--;
                    }
                }
            }
        }
    }

    synchronized JsonObject board() {
        Map<String, Integer> studentTotals = new LinkedHashMap<>();
        Map<String, int[]> groupScores = new LinkedHashMap<>();
        for (String gId : groups.keySet()) {
            groupScores.put(gId, new int[2]);
        }
        JsonArray students = new JsonArray();
        for (Student student : roster) {
            studentTotals.put(student.id, student.plusScore + student.subScore);
            groupScores.get(student.gId)[0] += student.plusScore;
            groupScores.get(student.gId)[1] += student.subScore;
            JsonObject row = new JsonObject();
            row.addProperty("id", student.id);
            row.addProperty("name", student.name);
            row.addProperty("gId", student.gId);
            students.add(row);
        }
        Map<String, Integer> groupTotals = new LinkedHashMap<>();
        groupScores.forEach((gId, scores) -> groupTotals.put(gId, scores[0] + scores[1]));
        Map<String, Integer> studentRanks = rank(studentTotals);
        Map<String, Integer> groupRanks = rank(groupTotals);

        JsonArray studentData = new JsonArray();
        for (Student student : roster) {
            studentData.add(row(student.id, student.name, student.plusScore, student.subScore, studentRanks));
        }
        JsonArray groupData = new JsonArray();
        groups.forEach((gId, name) -> groupData.add(row(gId, name, groupScores.get(gId)[0], groupScores.get(gId)[1], null)));

        JsonObject board = new JsonObject();
        board.add("Students", students);
        board.addProperty("SortType", 1);
        board.add("StudentData", studentData);
        board.add("StudentSort", sorts(studentRanks));
        board.add("GroupData", groupData);
        board.add("GroupSort", sorts(groupRanks));
        return board;
    }

    private static JsonObject row(String id, String name, int plusScore, int subScore, Map<String, Integer> ranks) {
        JsonObject row = new JsonObject();
        row.addProperty("id", id);
        row.addProperty("name", name);
        row.addProperty("plusScore", plusScore);
        row.addProperty("subScore", subScore);
        if (ranks != null) {
            row.addProperty("sort", ranks.get(id));
        }
        return row;
    }

    /** Rank 1 for the highest total; equal totals share a rank, the next rank counts them all. */
    private static Map<String, Integer> rank(Map<String, Integer> totals) {
        Map<String, Integer> ranks = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> entry : totals.entrySet()) {
            int higher = 0;
            for (int total : totals.values()) {
                if (total > entry.getValue()) {
                    higher++;
                }
            }
            ranks.put(entry.getKey(), higher + 1);
        }
        return ranks;
    }

    private static JsonArray sorts(Map<String, Integer> ranks) {
        JsonArray sorts = new JsonArray();
        ranks.forEach((id, sort) -> {
            JsonObject row = new JsonObject();
            row.addProperty("id", id);
            row.addProperty("sort", sort);
            sorts.add(row);
        });
        return sorts;
    }

    public static void main(String[] args) throws IOException {
        ClassroomPc pc = new ClassroomPc(args.length > 0 ? Integer.parseInt(args[0]) : 9600);
        System.out.println("classroom PC stand-in on udp 127.0.0.1:" + pc.port());
        pc.serve();
    }
}
