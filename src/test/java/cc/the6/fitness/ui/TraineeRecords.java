package cc.the6.fitness.ui;

import org.joda.time.DateTime;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.Callable;

import cc.the6.fitness.TestEnv;
import cc.the6.fitness.controller.NormalManager;
import cc.the6.fitness.module.ResultInfo;
import cc.the6.fitness.request.ContentListener;

/**
 * The config, trainees, courses and body records that a test's trainer enters through
 * NormalManager, called as StartActivity and the add screens call it.
 */
final class TraineeRecords {

    private TraineeRecords() {
    }

    /** One NormalManager call, answered through its listener. */
    abstract static class Call<T> {
        abstract void send(ContentListener<T> listener);
    }

    /** Sends the call and runs the main looper until it is answered; an error fails the test. */
    static <T> T await(Call<T> call) throws Exception {
        final Object[] result = new Object[1];
        call.send(new ContentListener<T>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onSuccess(T t) {
                result[0] = t == null ? "" : t;
            }

            @Override
            public void onError(String msg) {
                result[0] = new AssertionError("server: " + msg);
            }
        });
        TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null;
            }
        });
        if (result[0] == null || result[0] instanceof AssertionError) {
            throw result[0] == null ? new AssertionError("no answer") : (AssertionError) result[0];
        }
        return "".equals(result[0]) ? null : (T) result[0];
    }

    /** Loads the config caches (course targets, stages, comment tags, body measures) as StartActivity does. */
    static void loadConfig() throws Exception {
        await(new Call<JSONObject>() {
            @Override
            void send(ContentListener<JSONObject> listener) {
                NormalManager.instance().init(listener);
            }
        });
    }

    /** Adds a trainee as NewTraineeActivity saves one, and answers the new trainee's id. */
    static String addTrainee(final String name) throws Exception {
        await(new Call<String>() {
            @Override
            void send(ContentListener<String> listener) {
                NormalManager.instance().saveTrainees(null, name, null, "1", "1990-5-6", TestEnv.newMobile(), "减脂", "20",
                        null, null, null, listener);
            }
        });
        return trainees(1).get(0).optString("student_id");
    }

    /** A page of the trainer's trainees, newest first. */
    static List<JSONObject> trainees(final int page) throws Exception {
        return await(new Call<ResultInfo<JSONObject>>() {
            @Override
            void send(ContentListener<ResultInfo<JSONObject>> listener) {
                NormalManager.instance().getTraineesList(page, listener);
            }
        }).getInfoList();
    }

    /** Schedules a course with one movement from 10:00 to 11:00 that day, as EditCourseActivity saves it; answers its id. */
    static String addCourse(final String traineeId, final DateTime day, final String target) throws Exception {
        await(new Call<String>() {
            @Override
            void send(ContentListener<String> listener) {
                NormalManager.instance().saveCourse(null, traineeId, target, day.toString("yyyy-MM-dd"), "10:00-11:00", "",
                        "[{\"type_id\":\"2\",\"name\":\"正式训练\",\"items\":[{\"action_id\":\"3\",\"name\":\"深蹲\"}]}]", listener);
            }
        });
        for (JSONObject course : courses(traineeId)) {
            if (course.optString("date").startsWith(day.toString("yyyy-MM-dd"))) {
                return course.optString("course_id");
            }
        }
        throw new AssertionError("course not listed");
    }

    /** The trainee's courses, as the trainee detail lists them. */
    static List<JSONObject> courses(final String traineeId) throws Exception {
        return await(new Call<ResultInfo<JSONObject>>() {
            @Override
            void send(ContentListener<ResultInfo<JSONObject>> listener) {
                NormalManager.instance().getCourseListForTrainee(traineeId, null, "0", listener);
            }
        }).getInfoList();
    }

    /** The course as the course detail shows it. */
    static JSONObject course(final String courseId) throws Exception {
        return await(new Call<JSONObject>() {
            @Override
            void send(ContentListener<JSONObject> listener) {
                NormalManager.instance().getCourseDetail(courseId, listener);
            }
        });
    }

    /** Moves the course on to status 3 (in class) or 1 (finished), as the course detail's button does. */
    static void setCourseStatus(final String courseId, final int status) throws Exception {
        await(new Call<JSONObject>() {
            @Override
            void send(ContentListener<JSONObject> listener) {
                NormalManager.instance().updateCourseStatus(courseId, "" + status, listener);
            }
        });
    }

    /** Saves a body record of that day with the given weight, as NewBodyFileActivity does. */
    static void addBodyFile(final String traineeId, final DateTime day, final String weight) throws Exception {
        await(new Call<String>() {
            @Override
            void send(ContentListener<String> listener) {
                NormalManager.instance().saveBodyFile(traineeId, null, day.toString("yyyy-MM-dd"),
                        "[{\"type\":\"1\",\"value\":\"" + weight + "\",\"name\":\"体重\",\"unit\":\"kg\"},"
                                + "{\"type\":\"2\",\"value\":\"175\",\"name\":\"身高\",\"unit\":\"cm\"},"
                                + "{\"type\":\"3\",\"value\":\"20\",\"name\":\"体脂率\",\"unit\":\"%\"}]", listener);
            }
        });
    }

    /** A page of the trainee's body records, newest first. */
    static List<JSONObject> bodyFiles(final String traineeId) throws Exception {
        return await(new Call<ResultInfo<JSONObject>>() {
            @Override
            void send(ContentListener<ResultInfo<JSONObject>> listener) {
                NormalManager.instance().getBodyFileList(traineeId, 1, listener);
            }
        }).getInfoList();
    }
}
